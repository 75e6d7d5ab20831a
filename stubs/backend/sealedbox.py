"""STAND-IN helper for the backend stand-in (server.py): libsodium's crypto_box key pair and
crypto_box_seal in plain Python (standard library only), so the stand-in can keep a chat room's
key pair and seal the room's private key to each member's public key, which the app opens with
libsodium. X25519 (RFC 7748), XSalsa20 and Poly1305 (the secretbox); the nonce is a 24-byte
BLAKE2b of the ephemeral and the recipient's public keys."""
import hashlib, os, struct

P = 2 ** 255 - 19
M32 = 0xffffffff


def x25519(k, u):
    k = bytearray(k)
    k[0] &= 248
    k[31] = k[31] & 127 | 64
    k = int.from_bytes(k, 'little')
    x1 = int.from_bytes(u, 'little') & (2 ** 255 - 1)
    x2, z2, x3, z3, swap = 1, 0, x1, 1, 0
    for t in reversed(range(255)):
        b = k >> t & 1
        if swap ^ b:
            x2, x3, z2, z3 = x3, x2, z3, z2
        swap = b
        a, d = x2 + z2, x2 - z2
        aa, bb = a * a % P, d * d % P
        e = aa - bb
        c, f = x3 + z3, x3 - z3
        da, cb = f * a % P, c * d % P
        x3, z3 = (da + cb) ** 2 % P, x1 * (da - cb) ** 2 % P
        x2, z2 = aa * bb % P, e * (aa + 121665 * e) % P
    if swap:
        x2, z2 = x3, z3
    return (x2 * pow(z2, P - 2, P) % P).to_bytes(32, 'little')


def keypair():
    """(public key, secret key), 32 bytes each."""
    sk = os.urandom(32)
    return x25519(sk, (9).to_bytes(32, 'little')), sk


def salsa_rounds(x):
    def q(a, b, c, d):
        for i, j, k, n in ((b, a, d, 7), (c, b, a, 9), (d, c, b, 13), (a, d, c, 18)):
            s = (x[j] + x[k]) & M32
            x[i] ^= (s << n | s >> (32 - n)) & M32
    for _ in range(10):
        q(0, 4, 8, 12), q(5, 9, 13, 1), q(10, 14, 2, 6), q(15, 3, 7, 11)
        q(0, 1, 2, 3), q(5, 6, 7, 4), q(10, 11, 8, 9), q(15, 12, 13, 14)


def salsa_state(key, n16):
    k, n = struct.unpack('<8I', key), struct.unpack('<4I', n16)
    return [0x61707865, *k[:4], 0x3320646e, *n, 0x79622d32, *k[4:], 0x6b206574]


def hsalsa20(key, n16):
    x = salsa_state(key, n16)
    salsa_rounds(x)
    return struct.pack('<8I', *(x[i] for i in (0, 5, 10, 15, 6, 7, 8, 9)))


def xsalsa20_stream(n, nonce, key):
    sub, out, ctr = hsalsa20(key, nonce[:16]), b'', 0
    while len(out) < n:
        s = salsa_state(sub, nonce[16:] + struct.pack('<Q', ctr))
        x = list(s)
        salsa_rounds(x)
        out += struct.pack('<16I', *((a + b) & M32 for a, b in zip(x, s)))
        ctr += 1
    return out[:n]


def poly1305(key, m):
    r = int.from_bytes(key[:16], 'little') & 0x0ffffffc0ffffffc0ffffffc0fffffff
    acc, p = 0, 2 ** 130 - 5
    for i in range(0, len(m), 16):
        acc = (acc + int.from_bytes(m[i:i + 16] + b'\1', 'little')) * r % p
    return ((acc + int.from_bytes(key[16:], 'little')) % 2 ** 128).to_bytes(16, 'little')


def seal(m, pk):
    """crypto_box_seal: the 32-byte ephemeral public key, the 16-byte MAC, then the ciphertext."""
    epk, esk = keypair()
    nonce = hashlib.blake2b(epk + pk, digest_size=24).digest()
    stream = xsalsa20_stream(32 + len(m), nonce, hsalsa20(x25519(esk, pk), bytes(16)))
    c = bytes(a ^ b for a, b in zip(m, stream[32:]))
    return epk + poly1305(stream[:32], c) + c
