#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources.

The art is plain: every image is a rectangle of its size in one colour.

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


def flat(w, h, colour):
    """PNG of w x h in one colour (0xAARRGGBB)."""
    return png(w, h, lambda x, y: colour)


def logo_pak():
    """the two logos, the menu's lines, then each logo's background colour (RGB)."""
    palette = bytes((255, 255, 255, 0, 0, 0))
    return [flat(160, 120, 0xFF203080), flat(160, 120, 0xFFE02020),
            text('开始游戏\n继续游戏\n帮助\n关于\n退出\n'), palette]


def cover_pak():
    """0: the "press any key" prompt, 1: the title background."""
    return [flat(160, 24, 0xFFE0E0E0), flat(240, 320, 0xFF102040)]


FRAME = 0xFFE0B040        # talk box frame: gold


def talk_frame():
    """talk.pak 0: the top-left corner (its size is the box's inset), 1: the top edge strip
    (its height is the frame's thickness); GameCanvas.drawDialogBox flips and turns them."""
    return [flat(12, 12, FRAME), flat(8, 4, FRAME)]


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
    """portraits drawn above the talk box: 0 for the man (left, blue), 1 for the woman (right, green)."""
    return [flat(64, 80, 0xFF3060E0), flat(64, 80, 0xFF408040)]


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
