#!/usr/bin/env python3
"""Writes the data a level needs into src/main/resources:

  /config1.ini                  game tuning, read by main.GameConfigLoader
  /scene/map0.bin .. map10.bin  tile maps and their objects, read by unnamed.TileMap.loadScene
  /scene/Crop_0.pak, Crop_1.pak tile images (Crop_1 for maps 0-5, Crop_0 for maps 6-10)
  /ui.pak                       the 23 HUD images
  /sprite/<name>.pak, .bin      frame images and animation data of every sprite type
                                (enemy02 and enemy03 have only a .bin, see DRAWN_FROM)

The art is plain: every image is a rectangle of its size in one colour per sprite type,
tile kind or HUD icon; only digits (HUD numbers, the count down) are drawn, as 3x5 glyphs.

Pak format: big-endian u16 count, count x u32 entry lengths, then the entries.
Sprite .bin format (unnamed.Sprite): u8 actionCount; per action u8 frameCount and
frameCount x 12 s16 (image, offsetX, offsetY, duration, box1 x y w h, box2 x y w h),
offsets and boxes relative to the foot point (bottom centre) of the sprite.
Map format (TileMap.loadScene): s16 pixelHeight, s16 pixelWidth, u8 tileHeight,
u8 tileWidth, s16 rows, s16 cols, rows x cols s16 tile ids, s16 objectCount, objects
(UTF name, byte param, byte flags, short left, top, right, bottom, insetLeft, insetTop,
byte tag, byte reserved).

To add objects to a level, edit LEVELS below (a list of objects per map).
Run: python3 tools/make_levels.py
"""
import os
import struct

from make_resources import OUT, flat, pak, png

WHITE, BLACK = 0xFFFFFFFF, 0xFF000000

# 3x5 pixel digits, rows top to bottom, 3 bits each (bit 2 = left column)
DIGITS = {
    '0': (7, 5, 5, 5, 7), '1': (2, 6, 2, 2, 7), '2': (7, 1, 7, 4, 7), '3': (7, 1, 7, 1, 7),
    '4': (5, 5, 7, 1, 1), '5': (7, 4, 7, 1, 7), '6': (7, 4, 7, 5, 7), '7': (7, 1, 2, 2, 2),
    '8': (7, 5, 7, 5, 7), '9': (7, 5, 7, 1, 7), '/': (1, 1, 2, 4, 4),
}


def glyphs(w, h, bg, chars, x, y, scale, colour, shadow=None):
    """PNG w x h in bg with chars as 3x5 glyphs from (x, y), 5 * scale apart, each glyph
    pixel scale x scale; shadow (if any) one pixel right of and below the strokes."""
    p = [bg] * (w * h)
    for col, off in ((shadow, 1), (colour, 0)):
        for i, ch in enumerate(chars if col is not None else ''):
            for r, bits in enumerate(DIGITS[ch]):
                for k in range(3):
                    if bits & (4 >> k):
                        for yy in range(y + r * scale + off, y + (r + 1) * scale + off):
                            for xx in range(x + (5 * i + k) * scale + off, x + (5 * i + k + 1) * scale + off):
                                p[yy * w + xx] = col
    return png(w, h, lambda x, y: p[y * w + x])


# ---------------------------------------------------------------------------
# config1.ini
# ---------------------------------------------------------------------------

ITEMS = ('MedicalBox', 'Cartridge_G', 'Cartridge_S')

CONFIG = [
    ('[Enemy01]', [  # rifleman, enemy01 (type 3)
        ('DropOdds', 30), ('DropList', '{MedicalBox,Cartridge_G}'), ('Mass', 2), ('HP', 60),
        ('RunSpeed', 2), ('AttackRad', 130), ('AttackInterval', 20), ('FireBulletCount', 3),
        ('WentDownTime', 20)]),
    ('[Enemy02]', [  # enemy02 (type 4), enemy01 in green
        ('DropOdds', 30), ('DropList', '{MedicalBox,Cartridge_S}'), ('Mass', 2), ('HP', 80),
        ('AttackInterval', 18), ('FireBulletCount', 3), ('AttackRad', 140), ('ChaseRad', 200),
        ('PatrolSpeed', 1), ('RunSpeed', 3)]),
    ('[Enemy03]', [  # enemy03 (type 5)
        ('DropOdds', 40), ('DropList', '{Cartridge_G,Cartridge_S}'), ('Mass', 3), ('RunSpeed', 2),
        ('HP', 100), ('WentDownTime', 20), ('AttackRad', 140), ('FindRad', 200),
        ('SearchBlockRad', 100), ('AttackInterval', 20), ('FireBulletCount', 2)]),
    ('[Player]', [
        ('totalGeneralBulletCount', 300), ('totalSpecialBulletCount', 5),
        ('Weapon', '[PlayerWeapon_ZSCFQ]'), ('Mass', 3), ('RunSpeed', 3), ('CrouchSpeed', 2),
        ('RollSpeed', 6), ('HP', 100), ('AutoTakeAim', 'true'), ('SwordAttackRad', 30),
        ('SwordDamage', 20), ('BombAttackRad', 180)]),
    ('[System]', [('curStageNumber', 0)]),
    ('[EnemyWeaponJQ]', [
        ('FireCDTime', 15), ('BulletMoveSpeed', 6), ('Damage', 5), ('Range', 200),
        ('Accuracy', 6), ('Fall', 1)]),
    # player weapons: FireCDTime ticks between shots, BulletMoveSpeed px per tick,
    # Damage, Range px, Accuracy +- degrees, Fall height lost per tick (a bullet starts
    # at 100), LoadBomb magazine, CoolDown reload ticks, sideSysAmount special ammo
    ('[PlayerWeapon_ZSCFQ]', [
        ('FireCDTime', 4), ('BulletMoveSpeed', 10), ('Damage', 15), ('Range', 220),
        ('Accuracy', 3), ('Fall', 1), ('LoadBomb', 30), ('CoolDown', 25), ('sideSysAmount', 5)]),
    ('[PlayerWeapon_CJKBQ]', [
        ('FireCDTime', 2), ('BulletMoveSpeed', 12), ('Damage', 8), ('Range', 200),
        ('Accuracy', 6), ('Fall', 1), ('LoadBomb', 50), ('CoolDown', 35), ('sideSysAmount', 3)]),
    ('[PlayerWeapon_YZYBQ]', [
        ('FireCDTime', 10), ('BulletMoveSpeed', 12), ('Damage', 40), ('Range', 300),
        ('Accuracy', 1), ('Fall', 1), ('LoadBomb', 10), ('CoolDown', 40), ('sideSysAmount', 3)]),
    ('[PlayerWeapon_FBDJZ]', [
        ('FireCDTime', 8), ('BulletMoveSpeed', 9), ('Damage', 12), ('Range', 150),
        ('Accuracy', 4), ('Fall', 2), ('LoadBomb', 12), ('CoolDown', 35), ('sideSysAmount', 3)]),
    ('[PlayerWeapon_JGJNP]', [
        ('FireCDTime', 3), ('BulletMoveSpeed', 12), ('Damage', 6), ('Range', 160),
        ('Accuracy', 0), ('Fall', 1), ('LoadBomb', 100), ('CoolDown', 50), ('sideSysAmount', 3)]),
    ('[PlayerWeapon_YZHP]', [  # flame: Damage is dealt every tick the flame touches
        ('FireCDTime', 12), ('BulletMoveSpeed', 8), ('Damage', 3), ('Range', 120),
        ('Accuracy', 0), ('Fall', 1), ('LoadBomb', 6), ('CoolDown', 45), ('sideSysAmount', 2)]),
    ('[Enemy04]', [  # grenadier, enemy04 (type 27)
        ('DropOdds', 30), ('DropList', '{MedicalBox}'), ('Mass', 3), ('CastBombSpeed', 6),
        ('HP', 80), ('FindRad', 180), ('WentDownTime', 20), ('CastBombTime', 40),
        ('CastBombCount', 2), ('DamageBomb', 20), ('RangeBomb', 40)]),
    ('[Item]', [  # {amount, ticks on the ground}
        ('MedicalBox', '{30,300}'), ('Cartridge_G', '{60,300}'), ('Cartridge_S', '{2,300}')]),
    ('[Trap]', [
        ('CameraMoveSpeed', 2), ('Jarrican_Explosion_range', 50), ('Landmine_Explosion_range', 40),
        ('Jarrican_dam', 30), ('Landmine_dam', 25), ('Enemy05_speed', 3), ('Enemy05_hp', 40),
        ('Enemy05_range', 40), ('Enemy05_dam', 20)]),
    ('[BOSS]', [
        ('HP', 1000), ('FindRad', 200), ('BOSS_FIRE_CD', 40), ('InjuredDelay', 5),
        ('Missile_dam', 20), ('Bullet_dam', 10), ('Injured_Delay', 5)]),
    ('[AdditionWeapon]', [('CoruscateTime', 8), ('DizzyTime', 60)]),
]


def config_text():
    """Every line ends with '//' (GameConfigLoader ends a line at '/' or CR and skips
    the rest up to LF), no blank lines, no tabs, no spaces, ASCII, ends with #END."""
    lines = ['#GAME_CONFIG://']
    for header, keys in CONFIG:
        lines.append(header + '//')
        for k, v in keys:
            lines.append('%s=%s//' % (k, v))
    lines.append('#END')
    text = '\n'.join(lines) + '\n'
    assert '\t' not in text and ' ' not in text
    text.encode('ascii')
    return text.encode('ascii')


# ---------------------------------------------------------------------------
# tiles
# ---------------------------------------------------------------------------

TILE = 16            # square tiles, a power of two (TileMap uses one shift for both axes)
BLOCK = 0x400        # collision type 0: blocks walking, bullets and rays
LOW = 0x800          # collision type 1: blocks walking only
T_FLOOR, T_FLOOR2, T_WALL, T_LOW, T_EXIT = 0, 1, 2, 3, 4
TILE_IDS = {'.': T_FLOOR, ',': T_FLOOR2, '#': T_WALL | BLOCK, 'o': T_LOW | LOW, 'E': T_EXIT}

# the colour of each tile image: floor, floor2, wall, low (crates), exit
TILESETS = {
    'Crop_1.pak': (0xFF4C7A34, 0xFF5A8A3C, 0xFF7A7068, 0xFF9A7040, 0xFFE0C030),  # maps 0-5, outdoor
    'Crop_0.pak': (0xFF6A6E74, 0xFF5E6268, 0xFF3A4A66, 0xFF8A6A3A, 0xFFE0C030),  # maps 6-10, base
}


# ---------------------------------------------------------------------------
# maps
# ---------------------------------------------------------------------------

COLS = 24            # 384 px wide; the view is 240 x 320


def obj(name, x, y, param=0, flags=0, rect=(0, 0, 0, 0), tag=0):
    """a map object; rect = (insetLeft, insetTop, right, bottom) relative to (x, y):
    the object's rectangle is (x+insetLeft, y+insetTop, right-insetLeft, bottom-insetTop)."""
    return dict(name=name, x=x, y=y, param=param, flags=flags, rect=rect, tag=tag)


def new_grid(rows):
    g = [['.'] * COLS for _ in range(rows)]
    for r in range(rows):
        for c in range(COLS):
            if r < 2 or r >= rows - 2 or c < 2 or c >= COLS - 2:
                g[r][c] = '#'
            elif (r // 3 + c // 3) % 5 == 0:
                g[r][c] = ','
    return g


def hwall(g, row, gap_from, gap_to):
    """a two tiles thick wall across the map at row, row+1 with an opening [gap_from, gap_to)."""
    for r in (row, row + 1):
        for c in range(2, COLS - 2):
            if not gap_from <= c < gap_to:
                g[r][c] = '#'


def fill(g, col, row, w, h, ch):
    for r in range(row, row + h):
        for c in range(col, col + w):
            g[r][c] = ch


def px(col):
    return col * TILE


# sprite types a level creates at run time (bullets, effects, drops): their images are
# only loaded for names that appear among the map's objects (GameCanvas.loadSprites), so
# every map lists them as objects that GameCanvas.enter() does not turn into sprites.
RUNTIME_NAMES = ['playerbullet', 'enemy_bullet', 'yanwu', 'xue', 'huahua', 'direnlei', 'baozha',
                 'penqiang', 'penhua', 'jihua', 'effect_vertigo', 'huoqiang', 'shaosi',
                 'zhudaodan', 'excalmatoryPoint', 'number', 'ylx', 'danjia', 'xgdy']
BOSS_RUNTIME_NAMES = ['bo', 'daodan']      # made by bossQT


def sandbag(g, objs, name, col, row, param=0):
    """a sandbag wall (list 0 cover) three tiles wide; its box stops walkers and low bullets,
    and an enemy's cover point lies on its edge, so its tiles stay walkable."""
    objs.append(obj(name, px(col) + 24, px(row + 1), param))


def prologue():
    """map0: a short walk north into a script trigger; the end of its script starts level 1."""
    rows = 40
    g = new_grid(rows)
    objs = []
    hwall(g, 18, 9, 15)
    start = (px(12), px(rows - 5))
    objs.append(obj('player', *start))
    # script 0 (unnamed.Config: the prologue at the outpost in the top left) starts when
    # the player walks into this band
    y = px(rows - 12)
    objs.append(obj('script', px(2), y, rect=(0, 0, px(COLS - 4), 48), tag=0))
    objs.append(obj('lubiao', px(14), px(rows - 8)))
    objs.append(obj('shu', px(5), px(rows - 6)))
    objs.append(obj('shu', px(19), px(rows - 14)))
    objs.append(obj('hua', px(8), px(rows - 9)))
    objs.append(obj('cao1', px(16), px(rows - 4)))
    sandbag(g, objs, 'shadai', 10, 12)
    return g, objs


def level(n):
    """maps 1-10: start at the bottom, exit at the top, walls with openings between."""
    rows = 56 + 4 * n
    g = new_grid(rows)
    objs = []
    start = (px(12), px(rows - 4))
    objs.append(obj('player', *start))
    # walls every 14 rows, the opening moving from side to side
    k = 0
    for row in range(rows - 16, 10, -14):
        where = (n + k) % 3
        gap = {0: (3, 9), 1: (9, 15), 2: (15, 21)}[where]
        hwall(g, row, *gap)
        # sandbags a little below each wall, away from the opening, and a crate pile
        side = 14 if where == 0 else 5
        sandbag(g, objs, 'shadai' if k % 2 == 0 else 'jidishadai', side, row + 6)
        fill(g, 19 if where != 2 else 3, row + 9, 2, 2, 'o')
        objs.append(obj('shu', px(4 if where == 2 else 20), px(row + 5)))
        objs.append(obj('cao1' if k % 2 else 'hua', px(side + 1), px(row + 11)))
        k += 1
    objs.append(obj('lubiao', px(14), px(rows - 5)))
    objs.append(obj('za2', px(7), px(rows - 10)))
    # exit pad and exit at the far (top) end, subtype 2: always open; map 9: 0, open once
    # the fwq is destroyed; map 10: 1, open when no enemy is left
    fill(g, 9, 3, 6, 3, 'E')
    objs.append(obj('guoguan', px(12), px(6), param={9: 0, 10: 1}.get(n, 2), rect=(-48, -48, 48, 0)))
    return g, objs


LEVELS = [prologue] + [lambda n=n: level(n) for n in range(1, 11)]

# more objects per map, added after the layout's own, e.g.
#   EXTRA_OBJECTS[3].append(obj('enemy01', px(12), px(30), param=0, rect=(-64, -64, 64, 64)))
# In maps 1-10 the floor is open between the walls, which run every 14 rows upwards from
# row rows-16 (rows = 56 + 4 * n); the player starts at (px(12), px(rows - 4)) and the
# exit is at (px(12), px(6)).
EXTRA_OBJECTS = dict((i, []) for i in range(len(LEVELS)))


def fight(n, *objs):
    """enemies, traps and pick-ups of map n; rows are counted up from the bottom of the map."""
    rows = 56 + 4 * n
    for name, col, up, kw in objs:
        EXTRA_OBJECTS[n].append(obj(name, px(col), px(rows - up), **kw))


PATROL = dict(param=42, rect=(-64, -48, 64, 48))   # action 42: walks to and fro
fight(1, ('weaponIcon', 16, 8, {}), ('tong', 5, 12, {}), ('cao2', 9, 6, {}), ('cao3', 17, 13, {}),
      ('enemy01', 12, 22, PATROL), ('enemy01', 8, 36, dict(param=42, flags=1, rect=(-48, -48, 96, 48))))
fight(2, ('jerrican', 16, 20, {}), ('dilei', 11, 12, {}), ('fucao', 8, 7, {}),
      ('enemy02', 13, 22, {}), ('enemy02', 9, 36, {}))
fight(3, ('jiguang', 12, 12, dict(param=2)), ('chuan', 4, 6, {}), ('duanqiao', 18, 27, {}),
      ('shuicao', 20, 9, {}), ('enemy03', 12, 22, {}), ('enemy03', 10, 36, {}))
fight(4, ('huoyan', 9, 12, {}), ('zp', 18, 8, {}), ('mashengzi', 6, 6, {}),
      ('enemy04', 12, 24, {}), ('enemy01', 10, 36, PATROL))
fight(5, ('jsq', 12, 12, dict(param=2, rect=(-64, -16, 64, 16))), ('shitou2', 5, 7, {}),
      ('yu', 18, 6, {}), ('anbian', 20, 11, {}),
      ('enemy05', 12, 22, dict(rect=(-80, -48, 80, 112))), ('enemy02', 9, 36, {}))
fight(6, ('weaponIcon', 16, 8, dict(param=1)), ('shuzhuang', 6, 9, {}),
      ('enemy01', 12, 22, PATROL), ('enemy02', 8, 36, {}), ('enemy03', 14, 50, {}))
fight(7, ('jiguang', 8, 12, dict(param=2)), ('dilei', 14, 20, {}), ('dilei', 10, 34, {}),
      ('enemy03', 12, 24, {}), ('enemy01', 12, 38, PATROL))
fight(8, ('jerrican', 15, 22, {}), ('huoyan', 12, 12, {}), ('weaponIcon', 8, 8, dict(param=2)),
      ('enemy04', 12, 24, {}), ('enemy05', 10, 38, dict(rect=(-80, -48, 80, 112))))
fight(9, ('fwq', 18, 80, {}), ('zp', 5, 8, {}), ('enemy02', 12, 22, {}), ('enemy04', 10, 38, {}),
      ('enemy01', 8, 52, PATROL))
fight(10, ('bossQT', 12, 82, dict(rect=(-96, -64, 96, 64))), ('weaponIcon', 16, 8, dict(param=4)),
      ('zp', 5, 8, {}), ('enemy03', 12, 24, {}), ('enemy01', 10, 38, PATROL))


def map_bytes(grid, objs):
    rows, cols = len(grid), len(grid[0])
    out = bytearray(struct.pack('>hhbbhh', rows * TILE, cols * TILE, TILE, TILE, rows, cols))
    for r in range(rows):
        for c in range(cols):
            out += struct.pack('>h', TILE_IDS[grid[r][c]])
    out += struct.pack('>h', len(objs))
    for o in objs:
        name = o['name'].encode('utf-8')
        il, it, right, bottom = o['rect']
        out += struct.pack('>H', len(name)) + name
        out += struct.pack('>bbhhhhhhbb', o['param'], o['flags'], o['x'], o['y'], right, bottom,
                           il, it, o['tag'], 0)
    return bytes(out)


def level_objects(i):
    grid, objs = LEVELS[i]()
    objs = objs + EXTRA_OBJECTS[i]
    names = [o['name'] for o in objs]
    extra = RUNTIME_NAMES + (BOSS_RUNTIME_NAMES if 'bossQT' in names else [])
    for name in extra:
        if name not in names:
            objs.append(obj(name, 0, 0))
    return grid, objs


# ---------------------------------------------------------------------------
# ui.pak (GameCanvas.drawHud, drawNumber, drawScrollView)
# ---------------------------------------------------------------------------

WEAPON_COLOURS = [0xFF40A0FF, 0xFFFFB030, 0xFF60E060, 0xFFE060E0, 0xFF30E0E0, 0xFFFF5030]


def ui_images():
    imgs = [None] * 23
    panel, reloading = 0xC0203040, 0xC0602020
    # 0-5: special-weapon icons, 20x20 (weapon 0 -> 0, 1 -> 4, 2 -> 2, 3 -> 3, 4 -> 1, 5 -> 5)
    for w, idx in enumerate((0, 4, 2, 3, 1, 5)):
        imgs[idx] = flat(20, 20, WEAPON_COLOURS[w])
    # 6: HP bar frame (12x62) at (3,3); 7: its fill, shown from the bottom up
    imgs[6] = flat(12, 62, 0xFF101820)
    imgs[7] = flat(12, 62, 0xFFE02020)
    # 8: separator between magazine and ammo numbers, 5x8
    imgs[8] = glyphs(5, 8, 0, '/', 1, 1, 1, WHITE)
    # 9: digit strip, 10 glyphs of 5x8 for 0..9
    imgs[9] = glyphs(50, 8, 0, '0123456789', 0, 0, 1, WHITE, BLACK)
    # 10: weapon panel 44x28 (bottom left), 11: its background while reloading
    imgs[10] = flat(44, 28, panel)
    imgs[11] = flat(44, 28, reloading)
    # 12: ammo panel 48x20, right of panel 10; numbers at (x-8, y+6) and (x+16, y+6)
    imgs[12] = flat(48, 20, panel)
    # 13: unused
    imgs[13] = flat(4, 4, 0)
    # 14: special-weapon panel 50x28 (bottom right), 15: its background while recharging
    imgs[14] = flat(50, 28, panel)
    imgs[15] = flat(50, 28, reloading)
    # 16-21: weapon icons 36x14, centred in panel 10 (weapon 0 -> 16, 1 -> 20, 2 -> 18,
    # 3 -> 19, 4 -> 17, 5 -> 21)
    for w, idx in enumerate((16, 20, 18, 19, 17, 21)):
        imgs[idx] = flat(36, 14, WEAPON_COLOURS[w])
    # 22: scope mask 160x160: a black frame around a clear square
    imgs[22] = png(160, 160, lambda x, y: 0 if 8 <= x < 152 and 8 <= y < 152 else BLACK)
    assert all(i is not None for i in imgs)
    return imgs


# ---------------------------------------------------------------------------
# sprites
# ---------------------------------------------------------------------------

NAMES = ["player", "shadai", "playerbullet", "enemy01", "enemy02", "enemy03", "enemy_bullet",
         "cao1", "cao2", "cao3", "chuan", "duanqiao", "fucao", "hua", "mashengzi", "shitou",
         "shitou2", "shu", "shuicao", "shuzhuang", "tong", "yu", "anbian", "yanwu", "xue",
         "huahua", "qianghua", "enemy04", "direnlei", "baozha", "penqiang", "penhua", "jihua",
         "effect_vertigo", "huoqiang", "shaosi", "guoguan", "lubiao", "enemy05", "zhudaodan",
         "za2", "huoyan", "jidishadai", "ylx", "danjia", "xgdy", "jsq", "bo", "bossQT", "daodan",
         "jerrican", "jiguang", "dilei", "load", "fwq", "excalmatoryPoint", "weaponIcon", "zp",
         "number", "nums", "script"]   # = unnamed.ResourceNames; index = sprite type

# types drawn from another type's pack (GameCanvas.loadSprites): they get only a .bin
DRAWN_FROM = {'enemy02': 'enemy01', 'enemy03': 'enemy04'}
# types no map names and the game never makes: they get no files (Sprite.init then
# gives them the default frame)
UNUSED = ('shitou', 'qianghua', 'load')

NOBOX = (0, 0, 0, 0)


class SpriteDef:
    """the images (one pak) and the actions (one .bin) of a sprite type; its images are
    rectangles in the type's colour."""

    def __init__(self, colour):
        self.colour = colour
        self.images = []
        self.keys = {}
        self.actions = []

    def image(self, key, size, make=None):
        """index and offsets of the image for key; size = (w, h, offsetX, offsetY);
        make() returns the image's PNG if it is not a plain rectangle."""
        if key not in self.keys:
            w, h, ox, oy = size
            self.keys[key] = (len(self.images), ox, oy)
            self.images.append(make() if make else flat(w, h, self.colour))
        return self.keys[key]

    def frame(self, key, size, duration, box1=NOBOX, box2=NOBOX, make=None):
        idx, ox, oy = self.image(key, size, make)
        return (idx, ox, oy, duration, box1, box2)

    def set_action(self, a, frames):
        while len(self.actions) <= a:
            self.actions.append(None)
        self.actions[a] = frames

    def bin(self):
        assert 0 < len(self.actions) <= 255
        out = bytearray(struct.pack('>B', len(self.actions)))
        for frames in self.actions:
            frames = frames or []
            assert len(frames) <= 255
            out += struct.pack('>B', len(frames))
            for idx, ox, oy, dur, b1, b2 in frames:
                assert dur >= 1 and b1[2] >= 0 and b1[3] >= 0 and b2[2] >= 0 and b2[3] >= 0
                out += struct.pack('>12h', idx, ox, oy, dur, *(tuple(b1) + tuple(b2)))
        return bytes(out)


def footed(w, h):
    """size of a w x h image whose foot point is its bottom centre."""
    return (w, h, -(w // 2), -h)


def centred(w, h):
    """size of a w x h image centred on the sprite's position."""
    return (w, h, -(w // 2), -(h // 2))


def anim(sd, action, key, size, durs, box1=NOBOX, box2=NOBOX, make=None):
    """action made of len(durs) frames, images (key, k)."""
    sd.set_action(action, [sd.frame((key, k), size, d, box1, box2, make) for k, d in enumerate(durs)])


# --- people -----------------------------------------------------------------

PERSON = (40, 48, -20, -46)      # 40 x 48 images, the foot point at (20, 46)
PERSON_BOX = (-9, -34, 18, 34)
DIRV = {'d': (0, 1), 'u': (0, -1), 'l': (-1, 0), 'r': (1, 0)}


def person_frames(sd, pose, d, durs, box1):
    """one image per pose, direction and frame."""
    return [sd.frame((pose, d, k), PERSON, dur, box1) for k, dur in enumerate(durs)]


def player_def():
    sd = SpriteDef(0xFF2050C0)
    for g, d in enumerate(('d', 'u', 'r', 'l')):       # actions 0-7 down, 8-15 up, 16-23 right, 24-31 left
        base = 8 * g
        # GameCanvas: down 4 roll (double tap), 5 hop (over cover), 6 shoot; up, right, left 4 shoot, 5 roll, 6 hop
        roll, hop, shoot = (4, 5, 6) if g == 0 else (5, 6, 4)
        for off, pose, durs in ((0, 'idle', [8, 8]), (1, 'walk', [2] * 4), (2, 'cover', [6, 6]),
                                (3, 'melee', [2, 1, 3]), (hop, 'hop', [2, 2, 2]), (roll, 'roll', [2] * 6),
                                (shoot, 'shoot', [1]), (7, 'dead', [3] * 4)):
            sd.set_action(base + off, person_frames(sd, pose, d, durs, PERSON_BOX))
    for i, d in enumerate(('d', 'u', 'r', 'l')):
        sd.set_action(32 + i, person_frames(sd, 'cover', d, [8, 8], PERSON_BOX))    # in cover
        sd.set_action(40 + i, person_frames(sd, 'dead', d, [3] * 4, PERSON_BOX))    # thrown down
        sd.set_action(44 + i, person_frames(sd, 'getup', d, [3] * 3, PERSON_BOX))   # getting up
    for i, d in enumerate(('d', 'u', 'l', 'r')):
        sd.set_action(36 + i, person_frames(sd, 'hurt', d, [2, 2], PERSON_BOX))     # hit
    return sd


def soldier_def(colour):
    """enemy01/02 (rifle) and enemy04/03 (grenade): actions 0-3 down, 4-7 up, 8-11 left,
    12-15 right (idle, walk, run, look around), 16-23 aim and fire in 8 directions,
    24-27 hit, 28-31 dying, 36-39 throw (enemy04), 40-41 on guard, 42 patrolling (drawn mirrored when going right)."""
    sd = SpriteDef(colour)
    for g, d in enumerate(('d', 'u', 'l', 'r')):
        base = 4 * g
        for off, pose, durs in ((0, 'idle', [8, 8]), (1, 'walk', [3] * 4), (2, 'run', [2] * 4),
                                (3, 'look', [10, 10])):
            sd.set_action(base + off, person_frames(sd, pose, d, durs, PERSON_BOX))
    for i, d in enumerate(('dl', 'd', 'dr', 'r', 'ur', 'u', 'ul', 'l')):
        sd.set_action(16 + i, person_frames(sd, 'aim', d, [3, 2], PERSON_BOX))
    for i, d in enumerate(('d', 'r', 'u', 'l')):
        sd.set_action(24 + i, person_frames(sd, 'hurt', d, [2, 2], PERSON_BOX))
        sd.set_action(28 + i, person_frames(sd, 'dead', d, [3] * 4, PERSON_BOX))
    for a in range(32, 40):
        sd.set_action(a, person_frames(sd, 'idle', 'd', [8, 8], PERSON_BOX))
    for i, d in enumerate(('d', 'u', 'l', 'r')):    # 36-39 throw a grenade, let go at frame 4
        sd.set_action(36 + i, person_frames(sd, 'aim', d, [4] * 6, PERSON_BOX))
    sd.set_action(40, person_frames(sd, 'idle', 'd', [8, 8], PERSON_BOX))
    sd.set_action(41, person_frames(sd, 'look', 'd', [10, 10], PERSON_BOX))
    sd.set_action(42, person_frames(sd, 'walk', 'l', [3] * 4, PERSON_BOX))
    return sd


def enemy05_def():
    """enemy05 (type 38): 0 waiting, 1 running at the player; the other actions are copies."""
    sd = SpriteDef(0xFFE08020)
    box = (-9, -32, 18, 32)
    sd.set_action(0, person_frames(sd, 'idle', 'd', [6, 6], box))
    sd.set_action(1, person_frames(sd, 'run', 'd', [2] * 4, box))
    for a in range(2, 32):
        sd.set_action(a, person_frames(sd, 'idle', 'd', [6, 6], box))
    return sd


def boss_def():
    """bossQT (type 48): 0 waiting, 1 missile, 2 bullet burst, 3 homing shot (all from the
    gun at (-31, -74)), 4 destroyed."""
    sd = SpriteDef(0xFF603080)
    size = (80, 90, -40, -88)
    box = (-32, -76, 64, 76)
    sd.set_action(0, [sd.frame(('idle', k), size, 8, box) for k in range(2)])
    for a in (1, 2, 3):
        sd.set_action(a, [sd.frame(('fire', k), size, 3, box) for k in range(4)])
    sd.set_action(4, [sd.frame(('wreck', k), size, 2, box) for k in range(2)])
    return sd


# --- things -----------------------------------------------------------------

def prop_def(colour, w, h, actions=4, durs=(8, 8), box1=NOBOX, box2=NOBOX):
    """a prop whose initial action comes from the map (param): every action looks the same."""
    sd = SpriteDef(colour)
    for a in range(actions):
        anim(sd, a, 'p', footed(w, h), list(durs), box1, box2)
    return sd


def bullet_def(colour, n_actions, size=3):
    """a bullet centred on its position, long along its direction (0 up, 1 down, 2 left, 3 right)."""
    sd = SpriteDef(colour)
    for a in range(n_actions):
        d = ('u', 'd', 'l', 'r')[a % 4]
        w, h = (size, size * 2 + 1) if d in ('u', 'd') else (size * 2 + 1, size)
        anim(sd, a, ('b', d), centred(w, h), [2, 2], (-2, -2, 4, 4))
    return sd


def effect_def(colour, actions, w, h, durs, anchor=centred):
    """a one-shot effect."""
    sd = SpriteDef(colour)
    for a in range(actions):
        anim(sd, a, ('e', a), anchor(w, h), list(durs))
    return sd


def directional(w, h, d, long_box, wide):
    """an effect spreading from its position towards d; returns (size, box) for the action."""
    vx, vy = DIRV[d]
    if vy == 0:
        size = (w, h, 0 if vx > 0 else -w, -h // 2)
        box = (0 if vx > 0 else -long_box, -wide // 2, long_box, wide)
    else:
        size = (h, w, -h // 2, 0 if vy > 0 else -w)
        box = (-wide // 2, 0 if vy > 0 else -long_box, wide, long_box)
    return size, box


def build_sprites():
    defs = {}
    defs['player'] = player_def()
    # enemy01's colour is one of MapConstants.colorTable's, so the palette swap that makes
    # enemy02 (type 4) out of enemy01.pak turns it green
    defs['enemy01'] = soldier_def(0xFF827968)
    defs['enemy02'] = defs['enemy01']          # drawn from enemy01.pak, palette-swapped
    defs['enemy04'] = soldier_def(0xFFB03030)
    defs['enemy03'] = defs['enemy04']          # drawn from enemy04.pak
    defs['enemy05'] = enemy05_def()
    defs['bossQT'] = boss_def()

    # cover: box 1 stops low bullets, box 2 is where the player's foot point takes cover
    cover_box1, cover_box2 = (-24, -16, 48, 16), (-32, -24, 64, 64)
    defs['shadai'] = prop_def(0xFFC8A860, 48, 16, box1=cover_box1, box2=cover_box2)
    defs['jidishadai'] = prop_def(0xFF909890, 48, 16, box1=cover_box1, box2=cover_box2)

    # decoration and obstacles of the maps (initial action = the object's param)
    defs['cao1'] = prop_def(0xFF3A9A3A, 16, 12)
    defs['cao2'] = prop_def(0xFF6AAA2A, 16, 12)
    defs['cao3'] = prop_def(0xFF2A7A5A, 16, 12)
    defs['hua'] = prop_def(0xFFFF4060, 16, 12)
    defs['shu'] = prop_def(0xFF1E5A1E, 32, 48, box1=(-8, -14, 16, 14))
    defs['za2'] = prop_def(0xFF807060, 32, 20, box1=(-14, -14, 28, 14))
    defs['chuan'] = prop_def(0xFF5A3A1A, 48, 24)
    defs['duanqiao'] = prop_def(0xFF8A6A4A, 48, 32)
    defs['fucao'] = prop_def(0xFF4A8A2A, 24, 12)
    defs['mashengzi'] = prop_def(0xFFB09060, 8, 32)
    defs['shitou2'] = prop_def(0xFF7A7A80, 24, 16)
    defs['shuicao'] = prop_def(0xFF2A8A6A, 16, 16)
    defs['shuzhuang'] = prop_def(0xFFB08050, 20, 16)
    defs['tong'] = prop_def(0xFF3A6AAA, 16, 20)
    defs['yu'] = prop_def(0xFFFF9030, 16, 8)
    defs['anbian'] = prop_def(0xFFC8B878, 32, 16)
    defs['script'] = prop_def(0, 1, 1, actions=1, durs=(1,))       # invisible
    defs['dilei'] = prop_def(0xFF505A40, 12, 6, actions=1)

    # level exit: action = subtype (0 after the fwq scene, 1 when no enemy is left, 2 always)
    defs['guoguan'] = prop_def(0xFFF0D020, 48, 24, actions=3, durs=(6, 6))

    sd = SpriteDef(0xFFD0B070)                  # sign post, action = where its arrow points
    for a, d in enumerate(('u', 'd', 'l', 'r')):
        anim(sd, a, ('post', d), footed(16, 28), [10])
    defs['lubiao'] = sd

    defs['jsq'] = prop_def(0xFFB0B0B0, 24, 24, durs=(2, 2), box1=(-10, -22, 20, 20), box2=(-10, -22, 20, 20))
    defs['jerrican'] = prop_def(0xFFC02020, 16, 20, actions=1, box1=(-8, -20, 16, 20))
    defs['huoyan'] = prop_def(0xFFFF5010, 24, 20, actions=1, durs=(2, 2, 2), box1=(-10, -16, 20, 16),
                              box2=(-10, -16, 20, 16))

    sd = SpriteDef(0xFFFF2020)                  # laser: 4 ticks x 4 frames off (clear), then 4 on
    L = 96
    for a in range(4):
        vertical = a in (0, 1)
        size = (12, L, -6, -L) if vertical else (L, 12, 0, -12)
        on = (-3, -L, 6, L - 10) if vertical else (10, -9, L - 10, 6)
        sd.set_action(a, [sd.frame(('laser', vertical, min(k, 4)), size, 4, NOBOX, on if k >= 4 else NOBOX,
                                   None if k >= 4 else lambda: flat(size[0], size[1], 0))
                          for k in range(8)])
    defs['jiguang'] = sd

    sd = SpriteDef(0xFF506070)                  # fwq: 0 standing (can be shot), 1 destroyed
    anim(sd, 0, 'fwq', footed(32, 40), [6, 6], (-16, -40, 32, 40))
    anim(sd, 1, 'fwq_down', footed(32, 40), [8])
    defs['fwq'] = sd

    sd = SpriteDef(0xFF3A7A4A)                  # zp: 0 waiting, 1 opening, 2 refilling
    zbox = (-16, -40, 32, 40)
    anim(sd, 0, 'zp0', footed(32, 40), [10], zbox)
    anim(sd, 1, 'zp1', footed(32, 40), [3, 3, 3], zbox)
    anim(sd, 2, 'zp2', footed(32, 40), [2, 2, 2], zbox)
    defs['zp'] = sd

    # pick-ups
    defs['ylx'] = prop_def(0xFFF0F0F0, 14, 12, actions=1, durs=(6, 6), box1=(-7, -12, 14, 12))
    defs['danjia'] = prop_def(0xFF6A7A3A, 14, 10, actions=1, durs=(6, 6), box1=(-7, -10, 14, 10))
    defs['xgdy'] = prop_def(0xFF3050C0, 12, 12, actions=1, durs=(6, 6), box1=(-6, -12, 12, 12))
    sd = SpriteDef(0xFF505050)                  # weapon crates: sub 0..4 give weapons 4, 2, 3, 1, 5
    for a, w in enumerate((4, 2, 3, 1, 5)):
        anim(sd, a, ('wi', w), footed(20, 16), [6, 6], (-10, -16, 20, 16))
    defs['weaponIcon'] = sd

    # projectiles
    defs['playerbullet'] = bullet_def(0xFFFFE040, 4)
    defs['enemy_bullet'] = bullet_def(0xFFFF4020, 4)
    sd = SpriteDef(0xFFFF8000)                  # bo: boss bullet, 0 resting, 1 flying
    for a in range(2):
        anim(sd, a, 'bo', centred(8, 8), [2, 2], (-4, -4, 8, 8), (-4, -4, 8, 8))
    defs['bo'] = sd
    sd = SpriteDef(0xFF808890)                  # zhudaodan: missile, 0 up, 1 down, 2 left, 3 right
    for a, d in enumerate(('u', 'd', 'l', 'r')):
        anim(sd, a, ('m', d), centred(*((6, 14) if DIRV[d][1] else (14, 6))), [2, 2], (-4, -4, 8, 8))
    defs['zhudaodan'] = sd

    sd = SpriteDef(0xFF305020)                  # direnlei: thrown grenade, flies on an arc
    frames = []
    for k, lift in enumerate((0, 8, 12, 12, 8, 0)):
        idx, ox, oy = sd.image(('g', k % 2), centred(6, 6))
        frames.append((idx, ox, oy - lift, 3, NOBOX, NOBOX))
    sd.set_action(0, frames)
    defs['direnlei'] = sd

    sd = SpriteDef(0xFFE04010)                  # daodan: target mark, then one hit, then smoke
    size = centred(40, 24)
    frames = [sd.frame(('mark', k), size, 2) for k in range(6)]
    frames.append(sd.frame('boom', size, 1, NOBOX, (-20, -12, 40, 24)))
    frames += [sd.frame(('smoke', k), size, 3) for k in range(2)]
    sd.set_action(0, frames)
    defs['daodan'] = sd

    # flames of the player's weapon 5 (penqiang: 0 up, 1 down, 2 left, 3 right) and of
    # the special fire attack (huoqiang, same directions)
    for name, colour, length, wide, n in (('penqiang', 0xFFFFB020, 48, 20, 5), ('huoqiang', 0xFFFF6A10, 72, 32, 6)):
        sd = SpriteDef(colour)
        for a, d in enumerate(('u', 'd', 'l', 'r')):
            size, box = directional(length, wide, d, length, wide)
            sd.set_action(a, [sd.frame((d, k % 2), size, 2, box) for k in range(n)])
        defs[name] = sd

    # effects at a point
    defs['yanwu'] = effect_def(0xC0C0C0C0, 1, 16, 16, [2, 2, 2, 2])
    defs['xue'] = effect_def(0xFFC01010, 2, 12, 12, [2, 2, 2])
    defs['huahua'] = effect_def(0xFFFFE080, 1, 10, 10, [1, 1, 1])
    defs['baozha'] = effect_def(0xFFFF8030, 3, 48, 48, [2] * 6)
    defs['penhua'] = effect_def(0xFFFF7010, 1, 12, 12, [2, 2, 2])
    defs['jihua'] = effect_def(WHITE, 1, 12, 12, [2, 2, 2])
    defs['effect_vertigo'] = effect_def(0xFFFFFF40, 1, 24, 10, [2] * 4)
    defs['shaosi'] = effect_def(0xFF202020, 1, 28, 20, [3] * 6, footed)
    defs['excalmatoryPoint'] = effect_def(0xFFE03070, 1, 10, 16, [4, 4, 4])

    sd = SpriteDef(WHITE)                       # number: "press 5" prompt over the refill station
    anim(sd, 0, 'key5', centred(14, 16), [6, 6], make=lambda: glyphs(14, 16, WHITE, '5', 4, 3, 2, 0xFF202020))
    defs['number'] = sd

    sd = SpriteDef(WHITE)                       # nums: the "continue?" count down, 9 to 0
    sd.set_action(0, [sd.frame(('n', 9 - k), centred(40, 56), 15,
                               make=lambda k=k: glyphs(40, 56, 0, str(9 - k), 5, 3, 10, WHITE, BLACK))
                      for k in range(10)])
    defs['nums'] = sd
    assert sorted(defs) == sorted(set(NAMES) - set(UNUSED)), set(NAMES) ^ set(defs)
    return defs


# ---------------------------------------------------------------------------

def write(rel, data):
    path = os.path.join(OUT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)
    return os.path.normpath(path)


def main():
    written = [write('config1.ini', config_text())]
    for name, colours in sorted(TILESETS.items()):
        written.append(write('scene/' + name, pak([flat(TILE, TILE, c) for c in colours])))
    for i in range(len(LEVELS)):
        grid, objs = level_objects(i)
        written.append(write('scene/map%d.bin' % i, map_bytes(grid, objs)))
    written.append(write('ui.pak', pak(ui_images())))
    for name, sd in sorted(build_sprites().items()):
        if name not in DRAWN_FROM:
            written.append(write('sprite/%s.pak' % name, pak(sd.images)))
        written.append(write('sprite/%s.bin' % name, sd.bin()))
    print('%d files in %s' % (len(written), os.path.normpath(OUT)))


if __name__ == '__main__':
    main()
