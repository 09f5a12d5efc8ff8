#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources.

Pak format: big-endian u16 count, count x u32 entry lengths, then the entries
back to back. An entry is PNG bytes, raw data or UTF-8 text.
To add a pack, write a function that returns its list of entries and add it to PAKS.
Run: python3 tools/make_resources.py
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def png(w, h, pixel):
    """PNG (8-bit RGBA) of w x h; pixel(x, y) returns 0xAARRGGBB."""
    rows = bytearray()
    for y in range(h):
        rows.append(0)
        for x in range(w):
            c = pixel(x, y)
            rows += bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255, (c >> 24) & 255))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(rows), 9)) + chunk(b'IEND', b''))


def pak(entries):
    return (struct.pack('>H', len(entries)) + b''.join(struct.pack('>I', len(e)) for e in entries)
            + b''.join(entries))


def text(s):
    return s.encode('utf-8')


def disc(cx, cy, r):
    return lambda x, y: (x - cx) ** 2 + (y - cy) ** 2 <= r * r


def box(x0, y0, x1, y1):
    return lambda x, y: x0 <= x < x1 and y0 <= y < y1


def shapes(bg, *parts):
    """pixel function: the colour of the last (test, colour) part that covers the pixel, else bg."""
    def pixel(x, y):
        c = bg
        for test, colour in parts:
            if test(x, y):
                c = colour
        return c
    return pixel


def logo_pak():
    first = png(160, 120, shapes(0xFFFFFFFF, (box(4, 4, 156, 116), 0xFF203080), (disc(80, 60, 40), 0xFFFFD020)))
    second = png(160, 120, shapes(0xFF000000, (box(70, 10, 90, 110), 0xFFE02020), (box(30, 50, 130, 70), 0xFFE02020)))
    palette = bytes((255, 255, 255, 0, 0, 0))
    return [first, second, text('开始游戏\n继续游戏\n帮助\n关于\n退出\n'), palette]


def cover_pak():
    prompt = png(160, 24, shapes(0xFFFFFFFF, (box(2, 2, 158, 22), 0xFFE0E0E0)))
    title = png(240, 320, shapes(0xFF102040, (box(20, 60, 220, 140), 0xFF806020), (disc(120, 100, 30), 0xFFFFFFFF)))
    return [prompt, title]


PAKS = {'logo.pak': logo_pak, 'cover.pak': cover_pak}

if __name__ == '__main__':
    for name, make in sorted(PAKS.items()):
        path = os.path.join(OUT, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(pak(make()))
        print(os.path.normpath(path))
