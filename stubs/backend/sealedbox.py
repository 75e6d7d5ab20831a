"""STAND-IN helper for the backend stand-in (server.py): libsodium's crypto_box key pair and
crypto_box_seal, called through ctypes in Debian's libsodium23 (build/install-tools.sh installs it),
so the stand-in can keep a chat room's key pair and seal the room's private key to each member's
public key, which the app opens with libsodium."""
import ctypes, ctypes.util

_na = ctypes.CDLL(ctypes.util.find_library('sodium') or 'libsodium.so.23')
_na.sodium_init()


def keypair():
    """(public key, secret key), 32 bytes each."""
    pk, sk = ctypes.create_string_buffer(32), ctypes.create_string_buffer(32)
    _na.crypto_box_keypair(pk, sk)
    return pk.raw, sk.raw


def seal(m, pk):
    """crypto_box_seal: the 32-byte ephemeral public key, the 16-byte MAC, then the ciphertext."""
    c = ctypes.create_string_buffer(len(m) + 48)
    _na.crypto_box_seal(c, m, ctypes.c_ulonglong(len(m)), pk)
    return c.raw
