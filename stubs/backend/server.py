#!/usr/bin/env python3
"""STAND-IN for the guide's backend (all the *.example hosts the app calls): a small working
replacement written from the app's own calls, not the real server. Python 3 standard library (and
libsodium through sealedbox.py).
Accounts, tokens, push subscriptions, notifications, user data sync, chat, health reports and
partner state live in run/state.db; the content databases (/pub) and media files are built at
start from sample.json. Start: python3 stubs/backend/server.py [--port 80] [--https-port 443]"""
import argparse, base64, calendar, gzip, hashlib, html, json, math, os, re, secrets, sqlite3, ssl, struct, subprocess, sys
import datetime, threading, time, traceback, urllib.parse, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

import sealedbox

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, 'run')
PUB = os.path.join(RUN, 'pub')
FILES = os.path.join(RUN, 'files')
SAMPLE = json.load(open(os.path.join(HERE, 'sample.json'), encoding='utf-8'))
CITIES = {c['id']: c for c in SAMPLE['cities']}
HOTELS = {h['id']: h for h in SAMPLE['hotels']}
LANGS = 'en de fr it ru zh sp du cs pl tw jp kr ar es uk'.split()
TS = str(int(max(os.path.getmtime(os.path.join(HERE, f)) for f in ('sample.json', 'server.py'))))
LOCK = threading.RLock()


def now():
    return int(time.time() * 1000)


def tr(v, lang):
    return v.get(lang) or v.get('en') or next(iter(v.values()), '') if isinstance(v, dict) else v


# ---------------------------------------------------------------- state (run/state.db)
class Store:
    def __init__(self, path):
        self.db = sqlite3.connect(path, check_same_thread=False)
        self.db.execute('create table if not exists kv(kind text, key text, val text, primary key(kind, key))')

    def get(self, kind, key, default=None):
        with LOCK:
            r = self.db.execute('select val from kv where kind=? and key=?', (kind, key)).fetchone()
        return json.loads(r[0]) if r else default

    def put(self, kind, key, val):
        with LOCK:
            self.db.execute('insert or replace into kv values(?,?,?)', (kind, key, json.dumps(val)))
            self.db.commit()
        return val

    def delete(self, kind, key):
        with LOCK:
            self.db.execute('delete from kv where kind=? and key=?', (kind, key))
            self.db.commit()

    def items(self, kind, prefix=''):
        with LOCK:
            rows = self.db.execute('select key, val from kv where kind=? and key like ?', (kind, prefix + '%')).fetchall()
        return [(k, json.loads(v)) for k, v in rows]


S = None


# ---------------------------------------------------------------- generated media
def png(seed, size=64):
    """A plain placeholder: one solid colour, picked from the name so pictures tell apart."""
    h = hashlib.md5(seed.encode()).digest()
    rgb = bytes((40 + h[0] % 160, 40 + h[1] % 160, 40 + h[2] % 160))
    raw = b''.join(b'\0' + rgb * size for _ in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def wav(seconds=1.0, freq=440, rate=8000):
    n = int(seconds * rate)
    data = b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * freq * i / rate))) for i in range(n))
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate * 2, 2, 16)
            + b'data' + struct.pack('<I', len(data)) + data)


def pdf(title):
    text = 'BT /F1 18 Tf 40 760 Td (%s) Tj ET' % title.replace('(', '').replace(')', '')
    objs = ['<</Type/Catalog/Pages 2 0 R>>', '<</Type/Pages/Kids[3 0 R]/Count 1>>',
            '<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>',
            '<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>', '<</Length %d>>stream\n%s\nendstream' % (len(text), text)]
    out, offs = '%PDF-1.4\n', []
    for i, o in enumerate(objs):
        offs.append(len(out))
        out += '%d 0 obj\n%s\nendobj\n' % (i + 1, o)
    x = len(out)
    out += 'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1) + ''.join('%010d 00000 n \n' % o for o in offs)
    return (out + 'trailer\n<</Size %d/Root 1 0 R>>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, x)).encode()


def mp4(seed, w=64, h=48, frames=3):
    """A short video: H.264 (baseline; each frame an IDR picture of uncompressed I_PCM macroblocks)
    in an MP4, one second a frame, each frame one solid colour picked from the name."""
    def bits(*fields):  # (width, value), or (None, value) for Exp-Golomb
        return ''.join(format(v + 1, '0%db' % (2 * (v + 1).bit_length() - 1)) if n is None else format(v, '0%db' % n) for n, v in fields)

    def nal(head, b, tail=b''):  # header bits (a stop bit unless a tail of bytes follows), emulation prevention
        b += '' if tail else '1'
        b += '0' * (-len(b) % 8)
        out, zeros = bytearray([head]), 0
        for x in int(b, 2).to_bytes(len(b) // 8, 'big') + tail:
            if zeros >= 2 and x <= 3:
                out.append(3)
                zeros = 0
            out.append(x)
            zeros = zeros + 1 if x == 0 else 0
        return bytes(out)
    ue = lambda v: (None, v)
    sps = nal(0x67, bits((8, 66), (8, 0xC0), (8, 10), ue(0), ue(0), ue(2), ue(1), (1, 0), ue(w // 16 - 1), ue(h // 16 - 1), (1, 1), (1, 1), (1, 0), (1, 0)))
    pps = nal(0x68, bits(ue(0), ue(0), (1, 0), (1, 0), ue(0), ue(0), ue(0), (1, 0), (2, 0), ue(0), ue(0), ue(0), (1, 0), (1, 0), (1, 0)))
    samples = []
    for f in range(frames):
        c = hashlib.md5((seed + str(f)).encode()).digest()
        r, g, b = 40 + c[0] % 160, 40 + c[1] % 160, 40 + c[2] % 160
        mb = (bytes([int(16 + (65.738 * r + 129.057 * g + 25.064 * b) / 256)]) * 256 + bytes([int(128 + (-37.945 * r - 74.494 * g + 112.439 * b) / 256)]) * 64
              + bytes([int(128 + (112.439 * r - 94.154 * g - 18.285 * b) / 256)]) * 64)
        # the slice header (I, IDR) and the first mb_type (I_PCM); each next macroblock: mb_type, alignment, samples
        samples.append(nal(0x65, bits(ue(0), ue(7), ue(0), (4, 0), ue(f), (1, 0), (1, 0), ue(0), ue(25)), mb + (b'\x0d\x00' + mb) * (w * h // 256 - 1) + b'\x80'))
    box = lambda t, *p: struct.pack('>I', 8 + sum(map(len, p))) + t + b''.join(p)
    full = lambda t, v, fl, *p: box(t, struct.pack('>I', v << 24 | fl), *p)
    mat, dur = struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000), frames * 1000
    ftyp = box(b'ftyp', b'isom', struct.pack('>I', 512), b'isomiso2avc1mp41')

    def moov(offset):
        avc1 = box(b'avc1', bytes(6), struct.pack('>H', 1), bytes(16), struct.pack('>HHIIIH', w, h, 0x480000, 0x480000, 0, 1), bytes(32), struct.pack('>Hh', 0x18, -1),
                   box(b'avcC', bytes([1, 66, 0xC0, 10, 0xFF, 0xE1]), struct.pack('>H', len(sps)), sps, bytes([1]), struct.pack('>H', len(pps)), pps))
        stbl = box(b'stbl', full(b'stsd', 0, 0, struct.pack('>I', 1), avc1), full(b'stts', 0, 0, struct.pack('>III', 1, frames, 1000)),
                   full(b'stsc', 0, 0, struct.pack('>IIII', 1, 1, frames, 1)),
                   full(b'stsz', 0, 0, struct.pack('>II', 0, frames), *(struct.pack('>I', 4 + len(s)) for s in samples)), full(b'stco', 0, 0, struct.pack('>II', 1, offset)))
        minf = box(b'minf', full(b'vmhd', 0, 1, bytes(8)), box(b'dinf', full(b'dref', 0, 0, struct.pack('>I', 1), full(b'url ', 0, 1))), stbl)
        mdia = box(b'mdia', full(b'mdhd', 0, 0, struct.pack('>IIIIHH', 0, 0, 1000, dur, 0x55C4, 0)), full(b'hdlr', 0, 0, bytes(4), b'vide', bytes(12), b'VideoHandler\0'), minf)
        trak = box(b'trak', full(b'tkhd', 0, 3, struct.pack('>5I', 0, 0, 1, 0, dur), bytes(8), bytes(8), mat, struct.pack('>II', w << 16, h << 16)), mdia)
        return box(b'moov', full(b'mvhd', 0, 0, struct.pack('>4IIH', 0, 0, 1000, dur, 0x10000, 0x100), bytes(10), mat, bytes(24), struct.pack('>I', 2)), trak)
    mdat = box(b'mdat', *(struct.pack('>I', len(s)) + s for s in samples))
    return ftyp + moov(len(ftyp + moov(0)) + 8) + mdat


def make_media(files, kind, owner, n, audio=False, doc=False, video=False):
    """Puts n pictures (three sizes each), an audio tone, a PDF and a video for one owner into files
    {name: folder} and on disk under run/pub/<kind>/1/<owner>/; returns the names, three a picture."""
    folder = '%s/1/%s/' % (kind, owner)
    os.makedirs(os.path.join(PUB, folder), exist_ok=True)
    names = []
    for i in range(n):
        for size in ('tablet', 'thumb', 'mobile'):
            name = '%s_%d-%s.png' % (owner, i, size)
            files[name] = folder
            p = os.path.join(PUB, folder, name)
            if not os.path.exists(p):
                open(p, 'wb').write(png(owner + str(i), 256 if size == 'tablet' else 64))
            names.append(name)
    extra = []
    for flag, name, data in ((audio, owner + '.wav', wav), (doc, owner + '.pdf', lambda: pdf(owner)), (video, owner + '.mp4', lambda: mp4(owner))):
        if flag:
            files[name] = folder
            p = os.path.join(PUB, folder, name)
            if not os.path.exists(p):
                open(p, 'wb').write(data())
            extra.append(name)
    return names, extra


# ---------------------------------------------------------------- routing over the sample roads
def road_graph(city):
    r = city['roads']
    pts = [(round(r['origin'][0] + i * r['step'], 6), round(r['origin'][1] + j * r['step'], 6))
           for i in range(r['rows']) for j in range(r['cols'])]
    adj = {p: [] for p in pts}
    for i in range(r['rows']):
        for j in range(r['cols']):
            a = pts[i * r['cols'] + j]
            for di, dj in ((0, 1), (1, 0)):
                if i + di < r['rows'] and j + dj < r['cols']:
                    b = pts[(i + di) * r['cols'] + j + dj]
                    adj[a].append(b)
                    adj[b].append(a)
    return adj


def road_area(city):
    r = city['roads']
    return {'south': r['origin'][0], 'west': r['origin'][1],
            'north': r['origin'][0] + (r['rows'] - 1) * r['step'], 'east': r['origin'][1] + (r['cols'] - 1) * r['step']}


def meters(a, b):
    dl, dg = math.radians(b[0] - a[0]), math.radians(b[1] - a[1])
    h = math.sin(dl / 2) ** 2 + math.cos(math.radians(a[0])) * math.cos(math.radians(b[0])) * math.sin(dg / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def route(city, start, end):
    """Dijkstra between the road points nearest to start and end; the path begins and ends at the
    requested points."""
    adj = road_graph(city)
    s = min(adj, key=lambda p: meters(p, start))
    e = min(adj, key=lambda p: meters(p, end))
    dist, prev, todo = {s: 0.0}, {}, {s}
    while todo:
        u = min(todo, key=dist.get)
        todo.discard(u)
        if u == e:
            break
        for v in adj[u]:
            d = dist[u] + meters(u, v)
            if d < dist.get(v, float('inf')):
                dist[v], prev[v] = d, u
                todo.add(v)
    path = [e]
    while path[-1] != s:
        path.append(prev[path[-1]])
    full = [tuple(start)] + path[::-1] + [tuple(end)]
    path = [p for i, p in enumerate(full) if i == 0 or p != full[i - 1]]
    total = sum(meters(a, b) for a, b in zip(path, path[1:]))
    return path, total


# ---------------------------------------------------------------- public transport over the sample feed
def pt_route(q):
    """A GraphHopper-style pt answer: walk to the nearest stop of a line, ride it to the stop
    nearest the destination on the first trip that can be caught, walk on."""
    (a, b), t0 = [tuple(map(float, p.split(','))) for p in q['point']], q['pt.earliest_departure_time'][0]
    t0 = datetime.datetime.strptime(t0[:19], '%Y-%m-%dT%H:%M:%S')
    iso = lambda t: t.strftime('%Y-%m-%dT%H:%M:%S.000Z')
    geo = lambda *pts: {'coordinates': [[p[1], p[0]] for p in pts]}
    paths = []
    for city in CITIES.values():
        feed = city.get('transit', {})
        for r in feed.get('routes', []):
            at = [(feed['stops'][s]['lat'], feed['stops'][s]['lng']) for s in r['stops']]
            i = min(range(len(at)), key=lambda k: meters(a, at[k]))
            j = min(range(len(at)), key=lambda k: meters(b, at[k]))
            if i >= j:
                continue
            ready = t0 + datetime.timedelta(seconds=meters(a, at[i]) / 1.2)
            h, m = map(int, r['first'].split(':'))
            dep = ready.replace(hour=h, minute=m, second=0) + datetime.timedelta(minutes=i * r['hop_min'])
            while dep < ready:
                dep += datetime.timedelta(minutes=r['every_min'])
            lh, lm = map(int, r['last'].split(':'))
            if dep > ready.replace(hour=lh, minute=lm, second=0) + datetime.timedelta(minutes=i * r['hop_min']):
                continue  # no more trips today
            arr = dep + datetime.timedelta(minutes=(j - i) * r['hop_min'])
            end = arr + datetime.timedelta(seconds=meters(at[j], b) / 1.2)
            ride = sum(meters(p, n) for p, n in zip(at[i:j], at[i + 1:j + 1]))
            paths.append({'legs': [
                {'type': 'walk', 'departure_time': iso(t0), 'arrival_time': iso(ready), 'distance': meters(a, at[i]), 'geometry': geo(a, at[i])},
                {'type': 'pt', 'feed_id': 'gtfs_0', 'route_id': r['id'], 'trip_headsign': r['name'] + ' ' + r['headsign'],
                 'departure_time': iso(dep), 'arrival_time': iso(arr), 'distance': ride, 'geometry': geo(*at[i:j + 1]),
                 'stops': [{'stop_name': feed['stops'][s]['name'], 'geometry': {'coordinates': [feed['stops'][s]['lng'], feed['stops'][s]['lat']]}}
                           for s in r['stops'][i:j + 1]]},
                {'type': 'walk', 'departure_time': iso(arr), 'arrival_time': iso(end), 'distance': meters(at[j], b), 'geometry': geo(at[j], b)}]})
    return {'paths': paths}


# ---------------------------------------------------------------- content databases (/pub)
def node_doc(n, lang, owner, owner_type, parent, files, nodes=()):
    photos, doc = make_media(files, 'node', n['id'], n.get('photos', 0), doc='pdf' in n)
    d = {'type': n['type'], 'name': tr(n['name'], lang), 'key': n['id'], 'parentId': n.get('parent', parent),
         'description': tr(n.get('description', ''), lang), 'photos': photos, 'mainPhotos': photos[:3] or None,  # the app reads three or none
         'ownerId': owner, 'ownerType': owner_type, 'slug': n.get('slug', n['id']),
         'childNodeIds': [m['id'] for m in nodes if m.get('parent', owner) == n['id']]}
    for k in ('lat', 'lng', 'unlockConditions', 'visibleConditions', 'hasChildConditions', 'galleryFontColor', 'galleryGradientBGColor', 'questionItems',
              'activityClassName', 'params'):
        if k in n:
            d[k] = n[k]
    if 'link' in n:
        d['link'] = dict({'activity': None, 'filters': [], 'params': {}}, **n['link'])
    if 'href' in n:
        d['href'] = {'href': n['href']}
    if doc:  # the app finds <name>.pdf in the media map from the list's first name (before any "-")
        d['attachments'] = [{'name': tr(n['pdf'], lang), 'list': [n['id']]}]
    return d


def add(rows, objid, id_, doctype, doc):
    # compact, as the app finds a service's node by a fragment of it ('"link":{"activity":"POI_GRID","filters":[":s:wc"')
    rows.append((objid, id_, doctype, json.dumps(doc, ensure_ascii=False, separators=(',', ':'))))


def poi_doc(p, city, lang, files):
    imgs, extra = make_media(files, 'poi', p['id'], p.get('images', 1), p.get('audio'), video=p.get('video'))
    keys = sorted({t[:i] for t in p['tags'] for i in range(len(t) + 1) if i == len(t) or t[i] == '.'} - {''})
    url = lambda n: 'https://media-host.example/pub/' + files[n] + n
    body = tr(p['body'], lang)
    if 'page' in p:  # a web POI: its page, linked from its body
        page = '%s_%s.html' % (p['id'], lang)
        files[page] = 'poi/1/%s/' % p['id']
        open(os.path.join(PUB, files[page], page), 'w', encoding='utf-8').write('<html><body>%s</body></html>' % tr(p['page'], lang))
        body = '<p><a href="%s">%s</a></p>' % (url(page), body)
    return {'title': tr(p['title'], lang), 'body': body, 'bodyLong': body, 'lat': p['lat'],
            'lng': p['lng'], 'tags': p['tags'], 'tagKeys': keys, 'images': imgs, 'mainImages': imgs[:3],
            'audio': [url(n) for n in extra if n.endswith('.wav')], 'video': [url(n) for n in extra if n.endswith('.mp4')],
            'destinationId': city['id'], 'showOnMap': True,
            'viewType': 'web' if 'page' in p else 'business' if p.get('business') else 'audio' if p.get('audio') else 'picture',
            'userTracking': False, 'imageInterval': 5, 'partnerId': p['id'] if p.get('business') else None}


def tag_tree(city, tag, pois, index, path):
    ids = [p['id'] for p in pois if any(t == tag['id'] or t.startswith(tag['id'] + '.') for t in p['tags'])]
    kids = {c['id']: tag_tree(city, c, pois, i, path + '/' + c['id']) for i, c in enumerate(tag.get('children', []))}
    return {'dictionaryNodeId': tag['id'], 'index': index, 'path': path, 'poiIds': ids, 'ids': ids,
            'childTags': kids, 'isPriceCategory': False}


def meteo(city):
    day0 = time.time() - time.time() % 86400
    days = [time.strftime('%Y-%m-%d', time.gmtime(day0 + i * 86400)) for i in range(7)]
    hours = [time.strftime('%Y-%m-%dT%H:%M', time.gmtime(day0 + i * 3600)) for i in range(48)]
    t = [round(12 + 6 * math.sin((i - 9) * math.pi / 12), 1) for i in range(48)]
    return {'metadata': {'name': tr(city['name'], 'en'), 'latitude': city['lat'], 'longitude': city['lng'], 'height': 300.0,
                         'timezone_abbrevation': 'UTC', 'utc_timeoffset': 0.0},
            'units': {'temperature': 'C', 'windspeed': 'ms-1', 'precipitation': 'mm', 'time': 'YYYY-MM-DD hh:mm'},
            'data_1h': {'time': hours, 'temperature': t, 'felttemperature': [x - 1 for x in t], 'pictocode': [1 + i % 4 for i in range(48)],
                        'precipitation': [0.0] * 48, 'precipitation_probability': [10 * (i % 4) for i in range(48)], 'windspeed': [2.0] * 48, 'winddirection': [270] * 48, 'isdaylight': [int(6 <= i % 24 < 20) for i in range(48)]},
            'data_day': {'time': days, 'temperature_max': [18.0 + i % 3 for i in range(7)], 'temperature_min': [7.0 + i % 2 for i in range(7)],
                         'temperature_mean': [12.0] * 7, 'pictocode': [1 + i % 4 for i in range(7)], 'precipitation': [0.0] * 7,
                         'precipitation_probability': [10 * (i % 4) for i in range(7)], 'windspeed_mean': [2.5] * 7, 'winddirection': [270] * 7,
                         'sunHours': ['07:30 - 16:30'] * 7, 'relativehumidity_mean': [70] * 7, 'sealevelpressure_mean': [1015] * 7}}


def build_city(city, lang, rows, files):
    pois = city['pois']
    for p in pois:
        add(rows, 'poi-' + p['id'], p['id'], 'poi', poi_doc(p, city, lang, files))
    logo, _ = make_media(files, 'city', city['id'], 1)
    slides = [n for i in city.get('slides', []) for n in city['nodes'] if n['id'] == i]
    images = [make_media(files, 'node', n['id'], 1)[0][0] for n in slides]  # <node>_0-tablet.png
    add(rows, 'info', 'info-' + city['id'], 'info', {'name': tr(city['name'], lang), 'languages': city['languages'], 'logo': logo,
        'images': images, 'imageNodeIds': {n['id'] + '_0': n['id'] for n in slides}, 'imageNodeTitles': {n['id'] + '_0': tr(n['name'], lang) for n in slides},
        'appPrimarycolor': city['color'], 'pushEnabled': True, 'imageInterval': 5,
        'parentSpecialNodeId': next((n['id'] for n in city['nodes'] if n.get('offers')), None)})
    lats = [p['lat'] for p in pois] + [city['lat']]
    lngs = [p['lng'] for p in pois] + [city['lng']]
    add(rows, 'mapinfo', 'mapinfo', 'mapinfo', {'name': tr(city['name'], lang), 'centerLat': city['lat'], 'centerLng': city['lng'],
        'radius': city['radiusKm'] * 1000, 'north': max(lats) + .01, 'south': min(lats) - .01, 'east': max(lngs) + .01, 'west': min(lngs) - .01,
        'minzoom': 10, 'maxzoom': 18, 'gzip': False, 'onlineTransport': False, 'offlineTransport': False, 'defaultOverzoom': 1,
        'routeFindingAreas': {city['id'] + '_10-gh': road_area(city)}})
    root = {'id': city['id'], 'type': 'STRUCTURE', 'name': city['name'], 'photos': 1, 'galleryFontColor': '#FFFFFF', 'galleryGradientBGColor': city['color']}
    add(rows, 'node-' + city['id'], city['id'], 'node', node_doc(root, lang, city['id'], 'DST', None, files, city['nodes']))
    index = {}
    for n in city['nodes']:
        flt = n.get('link', {}).get('filters')
        act = n.get('link', {}).get('activity', '')
        index[n['id']] = {'poiIds': [p['id'] for p in pois if not flt or any(k.startswith(f) for f in flt for k in p['tags'])] if 'POI' in act else [],
                          'advIds': [a['id'] for a in city.get('ads', [])] if act in ('ADV_GRID', 'OFFERS_LIST') else [],
                          'speIds': [a['id'] for a in city.get('ads', []) if a.get('specialOffer')] if act == 'OFFERS_LIST' else [],
                          'isSearchable': True}
        add(rows, 'node-' + n['id'], n['id'], 'node', dict(node_doc(n, lang, city['id'], 'DST', city['id'], files, city['nodes']), poiIds=index[n['id']]['poiIds']))
    add(rows, 'nodeIndex', 'nodeIndex', 'nodeIndex', {'nodeIndex': index})
    root = dict(city['tagRoot'], children=city['tags'])
    for t in [{'id': root['id'], 'name': root['name']}] + city['tags']:
        for d in [t] + t.get('children', []):
            icon, _ = make_media(files, 'node', d['id'], 1)
            add(rows, 'dictionarynode-' + d['id'], d['id'], 'dictionarynode', {'type': 'STRUCTURE', 'name': tr(d['name'], lang), 'key': d['id'],
                'photos': icon, 'mainPhotos': icon})
    add(rows, 'filterPoiCache', 'filterPoiCache', 'filterPoiCache', {'poiTagIndex': tag_tree(city, root, pois, 0, '')})
    for r in city.get('routes', []):
        stops = [next(p for p in pois if p['id'] == i) for i in r['pois']]
        way, total = [], 0.0
        for a, b in zip(stops, stops[1:]):
            path, d = route(city, (a['lat'], a['lng']), (b['lat'], b['lng']))
            total += d
            way += [{'lat': x[0], 'lng': x[1], 'pois': []} for x in path[:-1]]
        way.append({'lat': stops[-1]['lat'], 'lng': stops[-1]['lng'], 'pois': []})
        for s in stops:
            next(w for w in way if (w['lat'], w['lng']) == (s['lat'], s['lng']))['pois'].append(s['id'])
        photo, _ = make_media(files, 'route', r['id'], 1)
        add(rows, 'simpleroute-' + r['id'], r['id'], 'route', {'destinationId': city['id'], 'destinationRouteId': r['id'], 'name': tr(r['name'], lang),
            'summary': tr(r.get('summary', ''), lang), 'distanceMeters': int(total), 'durationMin': int(total / 70) + 1, 'waypoints': way, 'photo': photo})
    add(rows, 'crowdInfo', 'crowdInfo', 'crowdInfo', {'mapClusters': [], 'updateTime': now()})
    add(rows, 'meteo', 'meteo', 'meteo', meteo(city))


def build_cityads(city, rows, files):
    for a in city.get('ads', []):
        img, _ = make_media(files, 'ads', a['id'], 1)
        add(rows, 'node-' + a['id'], a['id'], 'node', {'type': 'INFO', 'name': tr(a['title'], 'en'), 'key': a['id'],
            'description': tr(a['description'], 'en'), 'photos': img, 'ownerId': a['partnerId'], 'ownerType': 'DST'})
        add(rows, 'bannerContent_' + a['id'], 'bannerContent_' + a['id'], 'bannerContent', {'adsNodeId': a['id'], 'title': tr(a['title'], 'en'),
            'description': tr(a['description'], 'en'), 'type': a['type'], 'speType': a['type'], 'weight': a['weight'], 'partnerId': a['partnerId'],
            'campaignId': str(a['campaignId']), 'landing': a.get('landing', a['partnerId']), 'specialOffer': a.get('specialOffer', False), 'start': now() - 86400000,
            'landingPage': {'title': tr(a['title'], 'en'), 'description': tr(a['description'], 'en'), 'attachmentId': img[0]},
            'end': now() + 30 * 86400000, 'bannerImageAttachmentId': img[0], 'attachmentId': img[0], 'maxUserClicks': 10,
            'adsActions': [{'id': c['id'], 'campaignId': a['campaignId'], 'actype': c['actype'], 'node': {'type': 'INFO', 'name': c['name']}}
                           for c in a.get('coupons', [])]})
    ads = city.get('ads', [])
    add(rows, 'adsSettings', 'adsSettings', 'adsSettings', {'adsFrequency': 30000, 'adsMoratorium': 60000, 'adsViewTime': 5000})  # ms
    add(rows, 'filterAdsNodeCache', 'filterAdsNodeCache', 'filterAdsNodeCache', {'adsNodeTagIndex': {'dictionaryNodeId': '0', 'index': 0, 'path': '',
        'campaignIds': [a['campaignId'] for a in ads], 'ids': [a['id'] for a in ads], 'childTags': {}}})


def hotel_info(h, lang, files, second=False):
    hid = h['id'] + ('_2' if second else '')
    imgs, _ = make_media(files, 'hotel', hid, 2)
    qs = [question(q, lang) for q in h.get('questions', [])]
    return {'destinationId': h['destinationId'], 'name': tr(h['name'], lang) + (' Spa' if second else ''), 'languages': h['languages'],
            'logo': imgs[:1], 'startpageViewType': h.get('startpageViewType'), 'startpageImageSize': h.get('startpageImageSize'),
            'showSecondCondition': None if second else h.get('showSecondCondition'), 'pushEnabled': h.get('pushEnabled', False), 'params': h.get('params', {}),
            'routeIds': [r['id'] for r in CITIES[h['destinationId']].get('routes', [])],
            'hotelInfo': {'name': tr(h['name'], lang), 'description': '', 'logo': imgs[:1], 'images': imgs, 'background': imgs[3:],
                          'rootNodeId': h['id'], 'hotelLocation': {'lat': h['lat'], 'lng': h['lng']}, 'pushEnabled': h.get('pushEnabled', False),
                          'userProfileQuestions': qs}}


def question(q, lang):
    return {'id': q['id'], 'multiselect': False, 'text': tr(q['text'], lang), 'texts': q['text'], 'selectedAnswerIds': [],
            'answers': [{'id': a['id'], 'text': tr(a['text'], lang), 'texts': a['text'], 'valid': a.get('valid', True)} for a in q['answers']]}


def build_hotel(h, lang, rows, files):
    info = hotel_info(h, lang, files)
    add(rows, 'info', 'info-' + h['id'], 'info', info)
    add(rows, 'poi', 'poi', 'hotelpoi', {'title': info['name'], 'body': '', 'lat': h['lat'], 'lng': h['lng'], 'hotelPoiId': h['id'],
        'audio': make_media(files, 'hotel', h['id'], 0, h.get('audio'))[1],
        'mainImages': info['hotelInfo']['images'], 'images': info['hotelInfo']['images'], 'destinationId': h['destinationId'], 'tags': [], 'tagKeys': []})
    if h.get('questions'):
        info2 = hotel_info(h, lang, files, True)
        add(rows, 'info_2', 'info_2-' + h['id'], 'info', info2)
        add(rows, 'poi_2', 'poi_2', 'hotelpoi', {'title': info2['name'], 'body': '', 'lat': h['lat'], 'lng': h['lng'], 'hotelPoiId': h['id'] + '_2',
            'mainImages': info2['hotelInfo']['images'], 'destinationId': h['destinationId'], 'tags': [], 'tagKeys': []})
    root = {'id': h['id'], 'type': 'STRUCTURE', 'name': h['name'], 'hasChildConditions': any('unlockConditions' in n or 'visibleConditions' in n for n in h['nodes'])}
    add(rows, 'node-' + h['id'], h['id'], 'node', node_doc(root, lang, h['id'], 'HTL', None, files, h['nodes']))
    for n in h['nodes']:
        d = node_doc(n, lang, h['id'], 'HTL', h['id'], files, h['nodes'])
        if n.get('questions'):
            d['userProfile'] = [question(q, lang) for q in (n['questions'] if isinstance(n['questions'], list) else h.get('questions', []))]
        add(rows, 'node-' + n['id'], n['id'], 'node', d)
    c = CITIES[h['destinationId']]
    add(rows, 'mapinfo', 'mapinfo', 'mapinfo', {'name': info['name'], 'centerLat': h['lat'], 'centerLng': h['lng'], 'radius': 2000,
        'north': h['lat'] + .01, 'south': h['lat'] - .01, 'east': h['lng'] + .01, 'west': h['lng'] - .01, 'minzoom': 12, 'maxzoom': 18})


def content_db(kind, oid, name):
    """Builds <name>.sqlite, its gzip <name>.sqlitez and <name>_timestamp.json under run/pub once;
    returns the folder or None for an unknown city, hotel or language."""
    folder = os.path.join(PUB, kind, '1', oid)
    parts = name.split('_')
    lang = parts[2] if len(parts) > 2 else 'en'
    owner = (CITIES if kind == 'city' else HOTELS).get(oid)
    if not owner or parts[1] != oid or lang not in LANGS or parts[0] not in ('city', 'cityads', 'hotel'):
        return None
    with LOCK:
        stamp = os.path.join(folder, name + '_timestamp.json')
        if os.path.exists(stamp) and json.load(open(stamp))['jsonDbTimestamp'] == TS:
            return folder
        os.makedirs(folder, exist_ok=True)
        rows, files = [], {}
        {'city': lambda: build_city(owner, lang, rows, files), 'cityads': lambda: build_cityads(owner, rows, files),
         'hotel': lambda: build_hotel(owner, lang, rows, files)}[parts[0]]()
        size = sum(os.path.getsize(os.path.join(PUB, f, n)) for n, f in files.items())
        media = {'mediaFiles': {'all': files}, 'mediaAttributes': {}}
        add(rows, 'media', 'media', 'media', media)
        add(rows, 'media_v2', 'media_v2', 'media', media)
        meta = {'jsonDbTimestamp': TS, 'totalRows': len(rows) + 1, 'mediaSize': size}
        add(rows, 'dbMetaDoc', 'dbMetaDoc', 'dbMetaDoc', meta)
        path = os.path.join(folder, name + '.sqlite')
        if os.path.exists(path):
            os.remove(path)
        db = sqlite3.connect(path)
        # "type" repeats doctype: GlobalSearchHelper queries a column of that name.
        db.execute('create table document(objid text primary key, id text, doctype text, jsondata text, type text)')
        db.executemany('insert into document values(?,?,?,?,?)', [r + (r[2],) for r in rows])
        db.commit()
        db.close()
        open(path + 'z', 'wb').write(gzip.compress(open(path, 'rb').read()))
        json.dump(meta, open(os.path.join(folder, name + '_timestamp.json'), 'w'))
    return folder


# ---------------------------------------------------------------- users and partners
def hash_pw(pw):
    return hashlib.sha256(('stand-in:' + (pw or '')).encode()).hexdigest()


def new_user(**kw):
    u = dict(id=secrets.token_hex(12), anonymous=True, created=now(), **kw)
    return S.put('user', u['id'], u)


def issue_token(uid):
    t = secrets.token_urlsafe(24)
    S.put('token', t, uid)
    return t


def user_of(h):
    a = h.headers.get('Authorization', '')
    uid = S.get('token', a[7:]) if a.startswith('Bearer ') else None
    return S.get('user', uid) if uid else None


def token_holder(u, token):
    return {'token': token, 'userId': u['id'], 'firstName': u.get('firstName'), 'lastName': u.get('lastName'),
            'email': u.get('email'), 'companyName': u.get('companyName'), 'profileName': u.get('profileName'),
            'snUser': u.get('sn'), 'lang': u.get('lang'), 'hotels': ','.join(e['hotelId'] for e in S.get('history', u['id'], []))}


def lang_of(v, options):
    return v if v in options else options[0]


def partner_info(h, lang, loaded=None):
    c = CITIES[h['destinationId']]
    return {'hotelId': h['id'], 'hotelName': tr(h['name'], lang), 'hotelImage': 'hotel/1/%s/%s_0-tablet.png' % (h['id'], h['id']),
            'hotelStartpageViewType': h.get('startpageViewType'), 'hotelStartpageImageSize': h.get('startpageImageSize'),
            'hotelLanguage': lang_of(lang, h['languages']), 'hotelDestinationId': c['id'], 'hotelDestinationName': tr(c['name'], lang),
            'hotelDestinationImage': city_img(c), 'hotelDestinationLanguage': lang_of(lang, c['languages']),
            'hotelLoadDate': loaded or now(), 'pushAllowed': h.get('pushEnabled', False)}


def city_img(c):
    return 'city/1/%s/%s_0-tablet.png' % (c['id'], c['id'])


def qr_data(u, hotel=None, city=None, lang='en'):
    """The QR/partner reply (QRCodeData fields): the partner asked for plus the user's history."""
    hist = [partner_info(HOTELS[e['hotelId']], e.get('lang', lang), e['date']) for e in S.get('history', u['id'], []) if e['hotelId'] in HOTELS] if u else []
    d = {'downloadPartnerHistory': hist, 'userStayId': 0, 'couchPassword': None}
    if hist:
        f, h0 = hist[0], HOTELS[hist[0]['hotelId']]
        d.update(firstHotelId=f['hotelId'], firstHotelName=f['hotelName'], firstHotelImage=f['hotelImage'], firstHotelPassword=h0.get('password'),
                 firstHotelDestinationId=f['hotelDestinationId'], firstHotelLanguage=f['hotelLanguage'], firstHotelPushAllowed=f['pushAllowed'],
                 firstHotelStartpageViewType=f['hotelStartpageViewType'], firstHotelStartpageImageSize=f['hotelStartpageImageSize'],
                 firstHotelGalleryFontColor=h0.get('galleryFontColor', '#FFFFFF'), firstHotelGradientBGColor=h0.get('galleryGradientBGColor', '#808080'))
    if hotel:
        city = CITIES[hotel['destinationId']]
        p = partner_info(hotel, lang)
        d.update({k: p[k] for k in ('hotelId', 'hotelName', 'hotelImage', 'hotelLanguage', 'hotelStartpageViewType', 'hotelStartpageImageSize', 'pushAllowed')},
                 hotelPassword=hotel.get('password'), hotelDestinationId=city['id'],
                 questionAnswers=[dict(question(q, lang), selectedAnswerIds=S.get('profile', '%s|%s' % (u['id'], hotel['id']), {}).get(q['id'], []))
                                  for q in hotel.get('questions', [])] if u else [])
    if city:
        d.update(destinationId=city['id'], destinationName=tr(city['name'], lang), destinationPassword='', destinationImage=city_img(city),
                 destinationLanguage=lang_of(lang, city['languages']))
    if u and hotel:
        d['userStayId'] = S.get('stay', '%s|%s' % (u['id'], hotel['id']), {}).get('id', 0)
    return d


def add_history(u, hotel, lang):
    hist = [e for e in S.get('history', u['id'], []) if e['hotelId'] != hotel['id']]
    S.put('history', u['id'], [{'hotelId': hotel['id'], 'lang': lang, 'date': now()}] + hist)
    key = '%s|%s' % (u['id'], hotel['id'])
    if not S.get('stay', key):
        S.put('stay', key, {'id': len(S.items('stay')) + 1, 'confirmed': False})


def form(b):
    """AuthForm: email, password, firstName, lastName, companyName, nickName, snType, snToken."""
    b = b if isinstance(b, dict) else {}
    return b.get('email'), b.get('password'), b.get('snType'), b.get('snToken'), b


def set_profile(u, b):
    for k, x in (('firstName', 'firstName'), ('lastName', 'lastName'), ('companyName', 'companyName'), ('profileName', 'nickName')):
        if b.get(x) is not None:
            u[k] = b[x]
    return u


# ---------------------------------------------------------------- endpoints
R = {}


def ep(*names):
    def deco(f):
        for n in names:
            R[n] = f
        return f
    return deco


class Reply(Exception):
    def __init__(self, code, body=None):
        self.code, self.body = code, body


@ep('auth/registerAnonym')
def register_anonym(h, a, b):
    code = (b or {}).get('deviceCode') or secrets.token_hex(8)
    uid = S.get('device', code)
    u = S.get('user', uid) if uid else None
    if not u:
        u = new_user(devices=[code])
        S.put('device', code, u['id'])
    t = issue_token(u['id'])
    return {'token': t, 'userId': u['id'], 'downloadPartners': qr_data(u)}


@ep('auth/delayedRegister')
def delayed_register(h, a, b):
    """Turns the caller's anonymous account (its device token stays valid) into a login."""
    email, pw, sn, tok, raw = form(b)
    if not email or not pw:
        raise Reply(400)
    if S.get('email', email.lower()):
        raise Reply(409)
    cur = user_of(h)
    u = cur if cur and cur.get('anonymous') else new_user()
    u.update(anonymous=False, email=email, password=hash_pw(pw))
    S.put('user', u['id'], set_profile(u, raw))
    S.put('email', email.lower(), u['id'])
    return token_holder(u, h.headers['Authorization'][7:] if u is cur else issue_token(u['id']))


@ep('auth/delayedLogin')
def delayed_login(h, a, b):
    email, pw, sn, tok, raw = form(b)
    u = S.get('user', S.get('email', (email or '').lower()) or '')
    if not u or u.get('password') != hash_pw(pw):
        raise Reply(401)
    return token_holder(u, issue_token(u['id']))


@ep('auth/delayedLoginViaSN2')
def delayed_login_sn(h, a, b):
    email, pw, sn, tok, raw = form(b)
    if not sn or not tok:
        raise Reply(400)
    key = sn + ':' + hashlib.sha256(tok.encode()).hexdigest()
    u = S.get('user', S.get('social', key) or '')
    if not u:
        cur = user_of(h)
        u = cur if cur and cur.get('anonymous') else new_user()
        u.update(anonymous=False, sn=sn, email=email or '')
        S.put('user', u['id'], set_profile(u, raw))
        S.put('social', key, u['id'])
    return token_holder(u, issue_token(u['id']))


@ep('auth/forgotFromMobile')
def forgot(h, a, b):
    email = form(b)[0]
    u = S.get('user', S.get('email', (email or '').lower()) or '')
    if not u:
        raise Reply(404)
    pw = secrets.token_hex(4)
    u['password'] = hash_pw(pw)
    S.put('user', u['id'], u)
    outbox('mail to %s: your new password is %s' % (email, pw))
    return {'userId': u['id']}


@ep('auth/changePasswordFromMobile')
def change_password(h, a, b):
    email, pw, *_ = form(b)
    u = user_of(h)
    if not u or u.get('anonymous') or not pw or (email and email.lower() != (u.get('email') or '').lower()):
        raise Reply(403)
    u['password'] = hash_pw(pw)
    S.put('user', u['id'], u)
    return {'token': h.headers['Authorization'][7:], 'userId': u['id']}


@ep('user/updateSelf')
def update_self(h, a, b):
    u = need_user(h)
    S.put('user', u['id'], set_profile(u, b or {}))
    return token_holder(u, h.headers['Authorization'][7:])


def need_user(h):
    u = user_of(h)
    if not u:
        raise Reply(401)
    return u


@ep('auth/updateDeviceCode')
def update_device(h, a, b):
    u = need_user(h)
    code = (b or {}).get('deviceCode')
    if code:
        S.put('device', code, u['id'])
        u['devices'] = sorted(set(u.get('devices', []) + [code]))
        S.put('user', u['id'], u)
    return qr_data(u)


@ep('auth/getDownloadHistory')
def download_history(h, a, b):
    return qr_data(need_user(h), lang=(b or {}).get('language', 'en'))


@ep('qrresolver/validateWithConfirmation')
def validate(h, a, b):
    u = need_user(h)
    b = b or {}
    hotel = HOTELS.get(b.get('hotelId') or '')
    city = CITIES.get(b.get('destinationId') or '') or (CITIES[hotel['destinationId']] if hotel else None)
    if b.get('hotelId') and not hotel or not city:
        raise Reply(404)
    if hotel and b.get('hotelPassword') and b['hotelPassword'] != hotel.get('password'):
        raise Reply(403)
    lang = b.get('hotelLanguage') or b.get('destinationLanguage') or b.get('language') or 'en'
    if hotel:
        add_history(u, hotel, lang_of(lang, hotel['languages']))
    return qr_data(u, hotel, city, lang)


@ep('qrresolver/checkNewPartner')
def check_new_partner(h, a, b):
    """found: the user's history holds a partner whose content is not published here (not ready)."""
    u = need_user(h)
    return {'found': any(e['hotelId'] not in HOTELS for e in S.get('history', u['id'], []))}


@ep('qrresolver/removehistory')
def remove_history(h, a, b):
    u = need_user(h)
    ids = set((b or {}).get('ids') or [])
    hist = S.get('history', u['id'], [])
    S.put('history', u['id'], [e for e in hist if e['hotelId'] not in ids])
    return {'removed': len(hist) - len(S.get('history', u['id'], []))}


@ep('qrresolver/parseslug')
def parse_slug(h, a, b):
    slug = ((b or {}).get('slug') or '').strip('/').lower()
    for x in HOTELS.values():
        if slug in (x['slug'], x['id']):
            return {'confirmState': 1, 'hotelId': x['id'], 'destinationId': x['destinationId']}
    for c in CITIES.values():
        if slug in (c['id'], tr(c['name'], 'en').lower()):
            return {'confirmState': 0, 'destinationId': c['id'], 'hotelId': None}
    raise Reply(404)


@ep('datapub/mobdestinations')
def destinations(h, a, b):
    lang = a[0] if a else 'en'
    return [{'id': c['id'], 'name': tr(c['name'], lang), 'img': city_img(c), 'logo': city_img(c), 'location': {'lat': c['lat'], 'lng': c['lng']},
             'countryId': c['countryId'], 'countryName': c['countryName'], 'unionId': c['unionId'], 'unionName': c['unionName'],
             'appPrimaryColor': c['color'], 'fetched_at': now(), 'mediaSize': media_size(c), 'radiusKm': c['radiusKm']} for c in CITIES.values()]


def media_size(c):
    f = content_db('city', c['id'], 'city_%s_en' % c['id'])
    return json.load(open(os.path.join(f, 'city_%s_en_timestamp.json' % c['id'])))['mediaSize']


@ep('datapub/searchpartners')
def search_partners(h, a, b):
    b = b or {}
    word, lang = (b.get('partnerName') or '').lower(), b.get('language', 'en')
    return [{'id': x['id'], 'title': tr(x['name'], lang), 'imageUrl': 'hotel/1/%s/%s_0-tablet.png' % (x['id'], x['id'])}
            for x in HOTELS.values() if (not b.get('destinationId') or x['destinationId'] == b['destinationId'])
            and word in tr(x['name'], lang).lower()]


@ep('datapub/calculateRoute')
def calc_route(h, a, b):
    b = b or {}
    city = CITIES.get(b.get('destinationId')) or next(iter(CITIES.values()))
    try:
        s, e = (b['startPoint']['lat'], b['startPoint']['lng']), (b['endPoint']['lat'], b['endPoint']['lng'])
    except (KeyError, TypeError):
        raise Reply(400)
    path, dist = route(city, s, e)
    return {'time': int(dist / 1.4 * 1000), 'distance': float(round(dist, 1)), 'wayPoints': [{'lat': float(p[0]), 'lng': float(p[1])} for p in path]}


@ep('datapub/savetracks')
def save_tracks(h, a, b):
    u = need_user(h)
    for o in (b or {}).get('objects') or []:
        S.put('track', '%s|%s' % (u['id'], o.get('id')), o)
    return {'dataBox': {'stamp': now(), 'objects': []}}


@ep('partner/contextvalues')
def context_values(h, a, b):
    hotel = HOTELS.get(a[0] if a else '')
    if not hotel:
        raise Reply(404)
    if h.command == 'POST' and isinstance(b, dict):
        S.put('ctx', hotel['id'], dict(S.get('ctx', hotel['id'], hotel.get('contextValues', {})), **b))
    return S.get('ctx', hotel['id'], hotel.get('contextValues', {}))


@ep('user/confirmUserStay')
def confirm_stay(h, a, b):
    u = need_user(h)
    hid = (b or {}).get('hotelId') or (b or {}).get('partnerId') or next((e['hotelId'] for e in S.get('history', u['id'], [])), None)
    key = '%s|%s' % (u['id'], hid)
    stay = S.get('stay', key)
    if not stay:
        raise Reply(404)
    stay.update(confirmed=True, at=now(), params=b)
    S.put('stay', key, stay)
    return {'stayId': stay['id'], 'confirmed': True}


@ep('user/partnerProfile')
def partner_profile(h, a, b):
    u = need_user(h)
    key = '%s|%s' % (u['id'], a[0] if a else '')
    prof = S.get('profile', key, {})
    for q in b or []:
        prof[q.get('id')] = q.get('selectedAnswerIds') or []
    S.put('profile', key, prof)
    return []


@ep('user/nodeAnswers')
def node_answers(h, a, b):
    u = need_user(h)
    if not a:
        raise Reply(404)
    prefix = '%s|%s|' % (u['id'], a[0])
    if len(a) > 1:
        stored = S.get('answers', prefix + a[1], {})
        for q in b or []:
            stored[q.get('id')] = q.get('selectedAnswerIds') or []
        S.put('answers', prefix + a[1], stored)
        return []
    return {'nodeAnswers': [{'nodeId': k[len(prefix):], 'nodeAnswers': [{'id': q, 'selectedAnswerIds': v} for q, v in d.items()]}
                            for k, d in S.items('answers', prefix)]}


@ep('user/identify_get_options')
def identify_options(h, a, b):
    need_user(h)
    return {'availableOptions': ['sms']}


@ep('user/identify_start')
def identify_start(h, a, b):
    u = need_user(h)
    mobile = (b or {}).get('mobile') or ''
    if not re.fullmatch(r'\+?[0-9 ()-]{5,20}', mobile):
        return {'ferr': {'mobile': {'type': 'error', 'message': 'wrong number'}}}
    ident = {'id': secrets.token_hex(8), 'itype': 'sms', 'mobile': mobile, 'status': 0}
    S.put('sms', u['id'], dict(ident, code='%06d' % secrets.randbelow(10 ** 6)))
    outbox('sms to %s: your code is %s' % (mobile, S.get('sms', u['id'])['code']))
    return {'userIdentification': ident}


@ep('user/identify_confirm')
def identify_confirm(h, a, b):
    u = need_user(h)
    pending, b = S.get('sms', u['id']), b or {}
    ident = {k: pending[k] for k in ('id', 'itype', 'mobile')} if pending else {}
    if not pending or b.get('code') != pending['code']:
        return {'userIdentification': dict(ident, status=0), 'ferr': {'code': {'type': 'error', 'message': 'wrong code'}}}
    S.delete('sms', u['id'])
    u['identifications'] = [dict(ident, status=1)]
    S.put('user', u['id'], u)
    return {'userIdentification': dict(ident, status=1)}


@ep('user/wifi_reqticket')
def wifi_ticket(h, a, b):
    """A hotel Wi-Fi ticket, only for a user identified by SMS."""
    u = need_user(h)
    if not any(i.get('status') == 1 for i in u.get('identifications') or []):
        return {'ferr': {'user': {'type': 'error', 'message': 'not identified'}}}
    # the hotel network asked for (the app sends the network's id as wifiName) and its ticket connection
    b = b or {}
    ho, w = next(((x, w) for x in HOTELS.values() for w in x.get('wifis', []) if b.get('wifiName') in (w['id'], w['name'])), (None, None))
    c = next((c for c in (w or {}).get('inetConns', []) if c['ref'] == 'TICKET'), None)
    if not c:
        return {'ferr': {'wifiName': {'type': 'error', 'message': 'no ticket network'}}}
    t = dict(b, userId=u['id'], status=1, wifiKey=secrets.token_hex(5), created=now(), destinationId=ho['destinationId'],
             partnerId=ho['id'], wifiId=w['id'], wifiName=w['name'], wifiConnId=c['id'], providerId=c['providerId'])
    return {'wiTicket': S.put('witicket', '%s|%s' % (u['id'], t.get('id')), t)}


def outbox(line):
    with LOCK:
        open(os.path.join(RUN, 'outbox.txt'), 'a').write(time.strftime('%H:%M:%S ') + line + '\n')


# ---- notifications
def all_notifications(owners, lang, since):
    start = S.get('meta', 'started')
    out = []
    for x in HOTELS.values():
        for n in x.get('notifications', []):
            upd = start - n['minutesAgo'] * 60000
            if x['id'] in owners and upd > since:
                out.append({'id': n['id'], 'title': tr(n['title'], lang), 'description': tr(n['description'], lang), 'updated': upd,
                            'imageUrls': [], 'month': month_start(upd), 'ownerId': x['id'],
                            'ownerInfo': tr(x['name'], lang)})
    return sorted(out, key=lambda n: n['updated'])


def month_start(ms):
    t = time.gmtime(ms / 1000)
    return int(calendar.timegm((t.tm_year, t.tm_mon, 1, 0, 0, 0)) * 1000)


def subscriber(h, b):
    u = user_of(h)
    return 'user:' + u['id'] if u else 'device:' + ((b or {}).get('deviceToken') or '')


@ep('notifications/registerdevice')
def register_device(h, a, b):
    b = b or {}
    if not b.get('deviceToken'):
        raise Reply(400)
    if b.get('previousDeviceToken'):
        S.delete('devtoken', b['previousDeviceToken'])
    u = user_of(h)
    S.put('devtoken', b['deviceToken'], {'userId': u and u['id'], 'os': b.get('deviceOS'), 'language': b.get('language')})
    return {}


@ep('notifications/subscribe', 'notifications/unsubscribe')
def subscribe(h, a, b):
    owner = (b or {}).get('ownerId')
    if not owner:
        raise Reply(400)
    key = subscriber(h, b)
    subs = set(S.get('sub', key, []))
    (subs.add if h.op == 'subscribe' else subs.discard)(owner)
    S.put('sub', key, sorted(subs))
    return {}


@ep('notifications/getnew', 'notifications/getall')
def get_notifications(h, a, b):
    b = b or {}
    subs = set(S.get('sub', subscriber(h, b), []))
    asked = set(b.get('ownerIds') or []) | ({b['ownerId']} if b.get('ownerId') else set())
    owners = subs & asked if asked and h.op == 'getnew' else subs
    return {'notifications': all_notifications(owners, b.get('language') or 'en', b.get('timestampFrom') or 0)}


@ep('notifications/updatePushStats')
def push_stats(h, a, b):
    for s in b if isinstance(b, list) else []:
        S.put('pushstat', str(s.get('pushId')), dict(S.get('pushstat', str(s.get('pushId')), {}), **s))
    return {}


# ---- health
@ep('health/saveNearUserKeys')
def save_keys(h, a, b):
    u = need_user(h)
    b = b or {}
    for kv in b.get('userKeys') or []:
        for k, t in kv.items():
            S.put('illkey', k, {'reporter': u['id'], 'time': t, 'code': b.get('confirmCode')})
    return None


@ep('health/findInfectedContact')
def find_contact(h, a, b):
    u = need_user(h)
    hits = [v for k, v in S.items('illkey') if k in (u['id'], *u.get('devices', [])) and v['reporter'] != u['id']]
    return {'infected': bool(hits), 'contacts': len(hits), 'code': hits[0]['code'] if hits else None}


@ep('health/myvisits')
def my_visits(h, a, b):
    need_user(h)
    vid = (b or {}).get('id')
    if not vid:
        raise Reply(400)
    if S.get('visit', vid):
        raise Reply(409)
    S.put('visit', vid, b)
    return None


@ep('journal/access')
def journal_access(h, a, b):
    u = need_user(h)
    if len(a) < 2 or a[1] not in ('pub', 'pri'):
        raise Reply(400)
    key = next((k for k, o in S.items('ds', u['id'] + '|Journal|') if a[0] in (o.get('id'), o.get('extId'))), None)
    if not key:
        raise Reply(404)
    S.put('jaccess', a[0], a[1])
    return {'extId': a[0], 'access': a[1]}


# ---- user data sync
PAYLOAD = {'Comment': 'comment', 'Journal': 'journal', 'UserVotes': 'userVotes'}


def keep_media(u, box, upload=None):
    """Stores a comment's media (uploaded file or bytes embedded in the box) under the url it
    carries, so /rest/media/pri/<url> gives it back; embedded bytes are dropped from the box."""
    c = box.get('comment') or {}
    for kind, target in (('photo', 'tablet'), ('audio', 'full'), ('video', 'original')):
        if c.get('type') != kind:
            continue
        c[kind] = c.get(kind) or {}
        tf = c[kind].setdefault('files', {}).setdefault(target, {})
        tf.setdefault('url', '%s-%s' % (u['id'], c.get('id') or box.get('id')))
        data = upload if upload is not None else bytes((x + 256) % 256 for x in tf.pop('data', None) or [])
        if data and len(data) > 1:
            p = os.path.join(FILES, 'pri', re.sub(r'[^\w.-]', '_', tf['url']))
            os.makedirs(os.path.dirname(p), exist_ok=True)
            open(p, 'wb').write(data)
        tf.pop('data', None)


def push(u, box, upload=None):
    out = []
    for o in (box or {}).get('objects') or []:
        t, oid = o.get('type'), o.get('id')
        if t not in PAYLOAD or not oid:
            out.append({'type': t, 'id': oid, 'cmd': 'push', 'status': 0, 'error': 'unknown object'})
            continue
        key = '%s|%s|%s' % (u['id'], t, oid)
        old = S.get('ds', key)
        cmd = o.get('cmd') or (box.get('objRequest') or {}).get('cmd')
        if t == 'Comment':
            keep_media(u, o, upload)
        o.update(stamp=now(), status=3 if cmd == 'del' else (2 if old else 1), cmd=None)
        S.put('ds', key, o)
        out.append({'type': t, 'id': oid, 'cmd': 'push', 'status': o['status'], 'error': None})
    return {'dataBox': {'stamp': now(), 'objects': out}}


@ep('ds/putdata')
def put_data(h, a, b):
    return push(need_user(h), b)


def wifi_objects(dst):
    """A destination's Wi-Fi (PRV group): its providers, and each hotel with networks as a Contact and its place."""
    box = lambda t, i, p, prn=None: {'type': t, 'id': i, 'group': 'PRV', 'groupId': dst, 'prnId': prn, 'status': 1, 'stamp': now(), 'payload': p}
    out = [box('ApiSession', p['id'], p) for p in CITIES.get(dst, {}).get('wifiProviders', [])]
    for ho in (x for x in HOTELS.values() if x['destinationId'] == dst and x.get('wifis')):
        out.append(box('Contact', ho['id'], {'id': ho['id'], 'destinationId': dst, 'parentId': ho['id'], 'parentType': 'htl', 'wifis': ho['wifis']}))
        out.append(box('SPoi', ho['id'], {'id': ho['id'], 'destinationId': dst, 'parentId': ho['id'], 'parentType': 'htl', 'details': {
            'en': {'title': tr(ho['name'], 'en')}}, 'location': {'type': 'Point', 'coordinates': [ho['lng'], ho['lat']]}}, ho['id']))
    return out


@ep('ds/upd')
def pull(h, a, b):
    u = need_user(h)
    b = b or {}
    if 'objects' in b:  # a DataBox: its objects are pushed, then its request is answered
        push(u, b)
        b = b.get('objRequest') or {}
    since = b.get('stamp') or 0
    if b.get('cmd') == 'clone':
        return {'dataBox': {'stamp': now(), 'objects': [{'type': 'User', 'id': u['id'], 'group': 'USR', 'groupId': u['id'], 'status': 1, 'payload': {
            k: u.get(k) for k in ('id', 'email', 'firstName', 'lastName', 'identifications')}}]
            + [o for g in b.get('groups') or [] if g.get('group') == 'PRV' for o in wifi_objects(g.get('id'))]}}
    objs = [dict(o, cmd='pull') for k, o in S.items('ds', u['id'] + '|') if o.get('stamp', 0) > since]
    return {'dataBox': {'stamp': now(), 'objects': objs}}


@ep('ds/putbindata')
def put_bin(h, a, b):
    u = need_user(h)
    p = os.path.join(FILES, 'bindata', u['id'], '%d.bin' % now())
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'wb').write(h.raw)
    return {'dataBox': {'stamp': now(), 'objects': []}, 'size': len(h.raw)}


@ep('media/putanyfile')
def put_any_file(h, a, b):
    u = need_user(h)
    parts = multipart(h)
    if 'dataBoxAsJsonString' not in parts or 'file' not in parts:
        raise Reply(400)
    return push(u, json.loads(parts['dataBoxAsJsonString']), parts['file'])


@ep('media/pri')
def private_media(h, a, b):
    p = os.path.join(FILES, 'pri', re.sub(r'[^\w.-]', '_', '/'.join(a)))
    if not a or not os.path.exists(p):
        raise Reply(404)
    data = open(p, 'rb').read()
    raise Reply(200, (data, 'image/png' if data[:4] == b'\x89PNG' else 'application/octet-stream'))


def multipart(h):
    """Form parts by name, split on the boundary as sent (the app's file parts name
    multipart/form-data as their own type, which a mail parser would re-read and alter)."""
    bnd = b'\r\n--' + (h.headers.get_param('boundary', header='content-type') or '').encode()
    out = {}
    for part in (b'\r\n' + h.raw).split(bnd)[1:-1]:
        head, _, body = part.partition(b'\r\n\r\n')
        name = re.search(rb'\bname="([^"]*)"', head)
        if name:
            out[name.group(1).decode()] = body
    return out


# ---- chat
def chat_me(u):
    p = S.get('chatuser', 'cp' + u['id'])
    if not p:
        p = S.put('chatuser', 'cp' + u['id'], {'id': 'cp' + u['id'], 'nickName': u.get('profileName') or 'Guest', 'firstName': u.get('firstName'),
                                                 'lastName': u.get('lastName'), 'companyName': u.get('companyName'), 'dateCreated': now(), 'userId': u['id']})
    return p


def chat_hotels(u):
    return [HOTELS[e['hotelId']] for e in S.get('history', u['id'], []) if HOTELS.get(e['hotelId'], {}).get('chat')]


def general_room(x):
    """A chat hotel's general room: the hotel's own id, owned by its staff, with a key pair the
    stand-in keeps (the secret key apart, as 'chatroomkey')."""
    r = S.get('chatroom', x['id'])
    if not r:
        pk, sk = sealedbox.keypair()
        S.put('chatroomkey', x['id'], base64.b64encode(sk).decode())
        S.put('chatuser', x['staff']['id'], dict(x['staff'], dateCreated=now(), publicKey=None))
        r = S.put('chatroom', x['id'], {'id': x['id'], 'name': tr(x['name'], 'en'), 'general': True, 'dateCreated': now(),
                                         'ownerId': x['staff']['id'], 'hotelId': x['id'], 'publicKey': base64.b64encode(pk).decode()})
    return r


def sealed_room_key(room, user):
    """The room's private key sealed to the user's public key (base64); None until it has one."""
    pk = user.get('publicKey')
    return pk and base64.b64encode(sealedbox.seal(base64.b64decode(S.get('chatroomkey', room['id'])), base64.b64decode(pk))).decode()


@ep('chat/getMessages')
def get_messages(h, a, b):
    """The caller's hotels, their general rooms (with the room's private key sealed to the caller's
    public key once it has posted one), its own private rooms and their members, the hotels' other
    guests, and the messages of those rooms received since 'from'."""
    u = need_user(h)
    me, since = chat_me(u), (b or {}).get('from') or 0
    hotels = chat_hotels(u)
    hids, general = {x['id'] for x in hotels}, [general_room(x) for x in hotels]
    mine = {r['roomId'] for k, r in S.items('chatroomuser') if r['userId'] == me['id']}
    private = [r for k, r in S.items('chatroom') if not r['general'] and r['hotelId'] in hids and (r['id'] in mine or r['ownerId'] == me['id'])]
    pids = {r['id'] for r in private}
    ru = [dict(roomId=r['id'], userId=me['id'], hotelId=r['hotelId'], dateAdded=now(), roomPrivateKey=sealed_room_key(r, me)) for r in general]
    ru += [r for k, r in S.items('chatroomuser') if r['roomId'] in pids]
    guests = {'cp' + k for k, hist in S.items('history') if any(e['hotelId'] in hids for e in hist)}
    uids = {r['userId'] for r in ru} | {r['ownerId'] for r in general + private} | guests
    users = [dict(me, me=True)] + [dict(v, me=False) for k, v in S.items('chatuser') if k in uids and k != me['id']]
    msgs = sorted((m for k, m in S.items('chatmsg') if m['roomId'] in hids | pids and m['uploaded'] and m['dateReceived'] >= since), key=lambda m: m['dateReceived'])
    last = {x['id']: max([m['dateReceived'] for m in msgs if m['hotelId'] == x['id']] or [0]) for x in hotels}
    return {'users': users, 'rooms': general + private, 'roomUsers': ru, 'messages': msgs, 'from': now(),
            'hotels': [{'id': x['id'], 'name': tr(x['name'], 'en'), 'allowed': True, 'lastDate': last[x['id']] or now()} for x in hotels]}


@ep('chat/sendMessages')
def send_messages(h, a, b):
    """Takes the caller's own profile (with its public key), its private rooms, their members
    (each with the room key sealed to that member) and its messages; a general room stays the
    stand-in's."""
    u = need_user(h)
    me, b = chat_me(u), b or {}
    for x in b.get('users') or []:
        if x.get('id') == me['id']:
            S.put('chatuser', me['id'], dict(me, **{k: v for k, v in x.items() if v not in (None, 'null')}))
    for r in b.get('rooms') or []:
        if not S.get('chatroom', r['id'], {}).get('general'):
            S.put('chatroom', r['id'], dict(S.get('chatroom', r['id'], {}), **dict(r, general=False)))
    for r in b.get('roomUsers') or []:
        if S.get('chatroom', r['roomId']) and not S.get('chatroom', r['roomId'])['general']:
            S.put('chatroomuser', '%s|%s' % (r['roomId'], r['userId']), r)
    sent = []
    for m in b.get('messages') or []:
        room = S.get('chatroom', m.get('roomId') or '')
        if not room or m.get('senderId') != me['id']:
            continue
        if not S.get('chatmsg', m['id']):
            S.put('chatmsg', m['id'], dict(m, duration=int(m['duration']) if str(m.get('duration', '')).isdigit() else None,
                                          hotelId=room['hotelId'], dateReceived=now(), uploaded=m.get('type') == 'TEXT'))
        sent.append(m['id'])
    return {'sent': sent}


@ep('chat/checkupload')
def check_upload(h, a, b):
    need_user(h)
    m = S.get('chatmsg', a[0] if a else '')
    if not m:
        raise Reply(404)
    return {'result': not m['uploaded']}


@ep('chat/upload')
def chat_upload(h, a, b):
    u = need_user(h)
    m = S.get('chatmsg', a[0] if a else '')
    data = multipart(h).get('file')
    if not m or m['senderId'] != chat_me(u)['id'] or not data:
        raise Reply(400)
    p = os.path.join(FILES, 'chat', re.sub(r'[^\w.-]', '_', m['id']))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'wb').write(data)
    S.put('chatmsg', m['id'], dict(m, uploaded=True, dateReceived=now()))  # others get it from now on
    return {'result': True}


@ep('chat/media')
def chat_media(h, a, b):
    """By message id, or by the file name a media message carries as its content."""
    mid = a[0] if a else ''
    mid = mid if S.get('chatmsg', mid) else next((k for k, m in S.items('chatmsg') if m.get('content') == mid), mid)
    p = os.path.join(FILES, 'chat', re.sub(r'[^\w.-]', '_', mid))
    if not os.path.exists(p):
        raise Reply(404)
    raise Reply(200, (open(p, 'rb').read(), 'application/octet-stream'))


# ---- site, ads, admin
def pages(key, lang, img):
    src = SAMPLE[key].get(lang) or SAMPLE[key]['en']
    return [{'title': t, 'description': d, 'imageUrl': 'https://media.example/pub/site/1/%s/%s_%d-tablet.png' % (img, img, i),
             'shortcutImageUrl': 'https://media.example/pub/site/1/%s/%s_%d-thumb.png' % (img, img, i)} for i, (t, d) in enumerate(src)]


@ep('site/howitworks')
def how_it_works(h, a, b):
    return pages('help', a[-1] if a else 'en', 'help')


@ep('site/onboarding')
def onboarding(h, a, b):
    return pages('onboarding', a[-1] if len(a) > 1 else 'en', 'onboarding')


@ep('site/services')
def services(h, a, b):
    lang = a[0] if a else 'en'
    rates = dict(SAMPLE['currency'], time=time.strftime('%Y-%m-%d %H:%M UTC', time.gmtime()))
    return [{'slug': s['slug'], 'title': tr(s['title'], lang), 'description': tr(s['description'], lang), 'order': i, 'galleryGradientBGColor': '#1E6FB8',
             'data': rates if s['slug'] == 'currencyconverter' else s.get('data', {}),
             'imageUrl': 'https://media.example/pub/site/1/services/services_%d-tablet.png' % i,
             'shortcutImageUrl': 'https://media.example/pub/site/1/services/services_%d-thumb.png' % i}
            for i, s in enumerate(SAMPLE['services'])]


@ep('site/ldl')
def legal(h, a, b):
    lang = a[0] if a else 'en'
    return [{'name': n, 'description': d} for n, d in SAMPLE['legal'].get(lang) or SAMPLE['legal']['en']]


@ep('site/greencert')
def green_page(h, a, b):
    body = '<h1>Health certificate</h1><p><a href="http://pdfserver.example/certificates/certificate.pdf">Download</a></p>'
    raise Reply(200, (('<html><body>%s</body></html>' % body).encode(), 'text/html'))


@ep('site/androidUpdateStatus')
def update_status(h, a, b):
    """By "<package>_<versionCode>": 1 a flexible update, 2 an immediate one, 0 none."""
    return {'appupdatestatus': SAMPLE['updates'].get(a[0] if a else '', '0')}


@ep('site/time')
def server_time(h, a, b):
    return int(time.time() * 1000)


@ep('site/anylog')
def any_log(h, a, b):
    with LOCK:
        open(os.path.join(RUN, 'anylog.txt'), 'ab').write(h.raw + b'\n')
    return {}


@ep('site/weather')
def weather(h, a, b):
    c = next(iter(CITIES.values()))
    m = meteo(c)['data_day']
    rows = ''.join('<tr><td>%s</td><td>%s / %s &deg;C</td></tr>' % x for x in zip(m['time'], m['temperature_min'], m['temperature_max']))
    raise Reply(200, (('<html><body><h1>%s</h1><table>%s</table></body></html>' % (tr(c['name'], 'en'), rows)).encode(), 'text/html'))


@ep('ads/updateAdsClicks')
def ads_clicks(h, a, b):
    u = need_user(h)
    for s in b if isinstance(b, list) else []:
        key = '%s|%s' % (u['id'], s.get('adId'))
        S.put('adclick', key, dict(s, total=S.get('adclick', key, {}).get('total', 0) + 1))
    return {}


@ep('admin/getgojournal')
def go_journal(h, a, b):
    u = need_user(h)
    jid = (b or {}).get('id')
    if not S.get('ds', '%s|Journal|%s' % (u['id'], jid)):
        return {'rez': 0}
    key = secrets.token_urlsafe(12)
    S.put('gokey', key, {'userId': u['id'], 'journalId': jid})
    return {'rez': 1, 'key': key}


@ep('auth/gopage')
def go_page(h, a, b):
    k = S.get('gokey', a[0] if a else '')
    if not k:
        raise Reply(404)
    j = S.get('ds', '%s|Journal|%s' % (k['userId'], k['journalId']))['journal'] or {}
    comments = [o['comment'] for _, o in S.items('ds', k['userId'] + '|Comment|') if (o.get('comment') or {}).get('journalId') == k['journalId']]
    body = '<h1>%s</h1><p>%d notes</p>' % (html.escape(j.get('title') or 'Journal'), len(comments)) + ''.join(
        '<p>%s</p>' % html.escape(c.get('text') or c.get('type') or '') for c in comments)
    raise Reply(200, (('<html><body>%s</body></html>' % body).encode(), 'text/html'))


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    server_version = 'stand-in/1'

    def log_message(self, fmt, *args):
        if os.environ.get('STANDIN_LOG'):
            sys.stderr.write('%s %s\n' % (self.headers.get('Host'), fmt % args))

    def read_body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            out = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if n == 0:
                    while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                        pass
                    return out
                out += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def send(self, code, body=b'', ctype='application/json; charset=UTF-8', extra=()):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def do_GET(self):
        self.handle_any()

    do_POST = do_PUT = do_DELETE = do_HEAD = do_GET

    def handle_any(self):
        try:
            self.raw = self.read_body() if self.command in ('POST', 'PUT') else b''
            path = re.sub('/+', '/', self.path.split('?')[0])
            if path.startswith('/pub/'):
                return self.pub(path[5:])
            parts = [p for p in path.split('/') if p]
            if path.endswith('.pdf') and parts[0] != 'rest':  # documents such as a health certificate
                return self.send(200, pdf(parts[-1][:-4]), 'application/pdf')
            if path.endswith('.png') and parts[0] == 'images':  # app images such as a country's flag
                return self.send(200, png(path), 'image/png')
            if parts == ['route']:  # the routing host's public transport search
                return self.send(200, json.dumps(pt_route(urllib.parse.parse_qs(self.path.split('?', 1)[1]))).encode())
            if len(parts) < 3 or parts[0] != 'rest':
                return self.send(404)
            f, args = R.get(parts[1] + '/' + parts[2]), parts[3:]
            if not f:
                return self.send(404)
            try:
                b = json.loads(self.raw) if self.raw and 'json' in self.headers.get('Content-Type', 'json') else None
            except ValueError:
                b = None
            try:
                with LOCK:  # one request at a time changes the state
                    self.op = parts[2]
                    out = f(self, args, b)
                code = 200
            except Reply as r:
                code, out = r.code, r.body
            if isinstance(out, tuple):
                return self.send(code, out[0], out[1])
            self.send(code, b'' if out is None else json.dumps(out).encode())
        except Exception as e:  # a fault in the stand-in answers 500 as a server would
            traceback.print_exc()
            self.send(500, json.dumps({'error': str(e)}).encode())

    def pub(self, rel):
        m = re.match(r'(city|hotel)/1/([^/]+)/((?:city|cityads|hotel)_[^/]+?)(_timestamp\.json|\.sqlitez|\.sqlite)$', rel)
        if m:
            if not content_db(m.group(1), m.group(2), m.group(3)):
                return self.send(404)
        p = os.path.normpath(os.path.join(PUB, rel))
        if not p.startswith(PUB):
            return self.send(404)
        if not os.path.isfile(p):  # the app retries media under .../temp/<name>
            p = next((os.path.join(d, f) for d, _, fs in os.walk(PUB) for f in fs if f == os.path.basename(p)), '')
            if not p:
                return self.send(404)
        data = open(p, 'rb').read()
        ctype = {'.png': 'image/png', '.wav': 'audio/wav', '.pdf': 'application/pdf', '.json': 'application/json', '.mp4': 'video/mp4', '.html': 'text/html',
                 '.sqlitez': 'application/x-sqlite3', '.sqlite': 'application/x-sqlite3'}.get(os.path.splitext(p)[1], 'application/octet-stream')
        self.send(200, data, ctype, [('Content-Encoding', 'gzip')] if p.endswith('.sqlitez') else [])


def hosts():
    return sorted({n for line in open(os.path.join(HERE, '..', 'hosts')) for n in line.split()[1:] if not line.startswith('#')})


def certificate():
    """Self-signed certificate for every host in stubs/hosts and a Java trust store holding it."""
    crt, key, jks = (os.path.join(RUN, n) for n in ('cert.pem', 'key.pem', 'truststore.jks'))
    if os.path.exists(jks) and os.path.getmtime(jks) >= os.path.getmtime(os.path.join(HERE, '..', 'hosts')):
        return crt, key
    for p in (crt, key, jks):
        if os.path.exists(p):
            os.remove(p)
    san = ','.join('DNS:' + h for h in hosts() + ['localhost']) + ',IP:127.0.0.1'
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-keyout', key, '-out', crt,
                    '-subj', '/CN=backend stand-in', '-addext', 'subjectAltName=' + san], check=True, capture_output=True)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'standin', '-file', crt, '-keystore', jks,
                    '-storepass', 'changeit', '-storetype', 'JKS'], check=True, capture_output=True)
    return crt, key


def main():
    global S
    ap = argparse.ArgumentParser(description='Backend stand-in')
    ap.add_argument('--host', default='127.0.0.1')
    ap.add_argument('--port', type=int, default=80)
    ap.add_argument('--https-port', type=int, default=443)
    o = ap.parse_args()
    os.makedirs(PUB, exist_ok=True)
    S = Store(os.path.join(RUN, 'state.db'))
    S.put('meta', 'started', S.get('meta', 'started') or now())
    crt, key = certificate()
    for key_ in ('help', 'onboarding', 'services'):
        make_media({}, 'site', key_, len(SAMPLE[key_]) if key_ == 'services' else 4)
    for c in CITIES.values():
        content_db('city', c['id'], 'cityads_' + c['id'])
        for lang in c['languages']:
            content_db('city', c['id'], 'city_%s_%s' % (c['id'], lang))
    for x in HOTELS.values():
        for lang in x['languages']:
            content_db('hotel', x['id'], 'hotel_%s_%s' % (x['id'], lang))
    http = ThreadingHTTPServer((o.host, o.port), Handler)
    https = ThreadingHTTPServer((o.host, o.https_port), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(crt, key)
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    print('backend stand-in: http %d, https %d, trust store %s' % (o.port, o.https_port, os.path.join(RUN, 'truststore.jks')), flush=True)
    https.serve_forever()


if __name__ == '__main__':
    main()
