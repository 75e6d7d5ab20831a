#!/usr/bin/env python3
"""Finds the files of src/main/java that compile with their libraries and each other alone
(removing each file with an error until none is left), and prints the excludes for pom.xml:
a folder where none of its files compile, else the files."""
import os, subprocess, sys, tempfile, re, collections, fcntl
os.chdir(os.path.join(os.path.dirname(__file__), '..'))
lock = open('target/check.lock', 'w'); fcntl.flock(lock, fcntl.LOCK_EX)
cp = 'target/classes:' + open('target/cp.txt').read().strip()
ROOTS = ('src/main/java/', 'stubs/java/')
allf = sorted(os.path.join(d, f) for r in ROOTS for d, _, fs in os.walk(r) for f in fs if f.endswith('.java'))
cand = set(f for f in allf if not f.endswith('.2.java'))
rfiles = [os.path.join(d, f) for d, _, fs in os.walk('target/generated-sources/r') for f in fs if f.endswith('.java')]
while True:
    with tempfile.TemporaryDirectory() as t:
        with open(t + '/files', 'w') as fl:
            fl.write('\n'.join(sorted(cand) + rfiles))
        r = subprocess.run(['javac', '-J-Xmx4g', '-d', t + '/c', '-cp', cp, '-implicit:none', '-proc:none', '-nowarn',
                            '-encoding', 'UTF-8', '-Xmaxerrs', '1000000', '@' + t + '/files'], capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r'^((?:src/main/java|stubs/java)/\S+?\.java):\d+: error', r.stderr, re.M))
    other = [l for l in r.stderr.splitlines() if 'error' in l and not l.startswith(ROOTS)]
    print(f'{len(cand)} files, {len(bad)} with errors', file=sys.stderr)
    if not bad:
        if r.returncode != 0:
            print('\n'.join(other[:20]), file=sys.stderr)
        break
    cand -= bad
excl = set(allf) - cand
# collapse folders where no file compiles
byd = collections.defaultdict(list)
rel = lambda f: f.split('/java/', 1)[1]
for f in allf: byd[os.path.dirname(f)].append(f)
out = []
for d in sorted(byd):
    fs = byd[d]
    if all(f in excl for f in fs): out.append(rel(d + '/*.java'))
    else: out += [rel(f) for f in fs if f in excl]
open('target/excludes.txt', 'w').write('\n'.join(out) + '\n')
if '--apply' in sys.argv:
    pom = open('pom.xml').read()
    a = pom.index('<!-- BEGIN EXCLUDES -->\n') + len('<!-- BEGIN EXCLUDES -->\n')
    b = pom.index('            <!-- END EXCLUDES -->')
    pom = pom[:a] + ''.join(f'            <exclude>{l}</exclude>\n' for l in out) + pom[b:]
    open('pom.xml', 'w').write(pom)
    print('pom.xml excludes rewritten', file=sys.stderr)
print(f'compiling: {len(cand)} of {len(allf)}; excludes: {len(out)} lines', file=sys.stderr)
