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


FRAME = 0xFFE0B040        # talk box frame: gold with a light outer line
FRAME_LIGHT = 0xFFFFF0C0


def talk_frame():
    """talk.pak 0: the top-left corner (its size is the box's inset), 1: the top edge strip
    (its height is the frame's thickness); GameCanvas.drawHud2 flips and turns them."""
    def corner(x, y):
        d = (x - 11.5) ** 2 + (y - 11.5) ** 2
        if d > 11.5 ** 2:
            return 0
        if d > 10.5 ** 2:
            return FRAME_LIGHT
        if d > 7.5 ** 2:
            return FRAME
        return 0xFF000000
    edge = shapes(0xFF000000, (box(0, 0, 8, 1), FRAME_LIGHT), (box(0, 1, 8, 4), FRAME))
    return [png(12, 12, corner), png(8, 4, edge)]


# talk k is /talk.pak entry k + 2: speaker and text lines in pairs. The speaker's first
# letter picks the portrait: M = photo 0 (left), W = photo 1 (right), other = none.
TALKS = [
    # 0, 1: the prologue (unnamed.Config script 0)
    'M\n这里就是敌军的前哨。哨兵只有两个。\nW\n别惊动他们。解决掉哨兵，从北面突破。',
    'W\n干得漂亮！可你被发现了，快向北突围！\nM\n明白，出发！',
]
TALKS += ['W\n第%d号提示：注意掩体后的敌人，按5键开火。' % k for k in range(2, 22)]
TALKS += [
    # 22: the level exit through the fwq slide (GameCanvas, level exit script)
    'M\n找到滑索了，从这里离开！\nW\n小心，下一个区域的敌人更多。',
]


def talk_pak():
    return talk_frame() + [text(t) for t in TALKS]


def photo_pak():
    """portraits drawn above the talk box: 0 for the man (left), 1 for the woman (right)."""
    man = png(64, 80, shapes(0, (box(8, 52, 56, 80), 0xFF3060E0), (box(26, 44, 38, 56), 0xFFF0C090),
                             (disc(32, 30, 17), 0xFFF0C090), (box(15, 10, 49, 22), 0xFF283818),
                             (box(23, 28, 27, 32), 0xFF101010), (box(37, 28, 41, 32), 0xFF101010),
                             (box(27, 38, 37, 40), 0xFF904030)))
    woman = png(64, 80, shapes(0, (disc(32, 32, 22), 0xFF402010), (box(10, 32, 54, 62), 0xFF402010),
                               (box(8, 54, 56, 80), 0xFF408040), (box(27, 46, 37, 56), 0xFFF8D0B0),
                               (disc(32, 32, 15), 0xFFF8D0B0), (box(18, 14, 46, 22), 0xFF402010),
                               (box(24, 30, 28, 34), 0xFF101010), (box(36, 30, 40, 34), 0xFF101010),
                               (box(28, 40, 36, 42), 0xFFD04050)))
    return [man, woman]


def story_pak():
    """the story before level 1: one line, drawn 19 characters a row."""
    return [text('一九四四年，敌军在北方的山谷里建起了导弹基地。'
                 '你是突击队唯一潜入成功的队员，必须独自穿过十道防线，摧毁基地，阻止这场战争。')]


def end_pak():
    """the ending after level 10: one line, as the story."""
    return [text('基地在爆炸声中化为灰烬，敌军的阴谋彻底破产。'
                 '你带着胜利的消息回到了总部。战争终将结束，和平的曙光已经来临。全剧终。')]


PAKS = {'logo.pak': logo_pak, 'cover.pak': cover_pak, 'talk.pak': talk_pak, 'photo.pak': photo_pak,
        'story.pak': story_pak, 'end.pak': end_pak}

if __name__ == '__main__':
    for name, make in sorted(PAKS.items()):
        path = os.path.join(OUT, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(pak(make()))
        print(os.path.normpath(path))
