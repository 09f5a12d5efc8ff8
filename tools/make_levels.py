#!/usr/bin/env python3
"""Writes the data a level needs into src/main/resources:

  /config1.ini                  game tuning, read by main.GameConfigLoader
  /scene/map0.bin .. map10.bin  tile maps and their objects, read by unnamed.TileMap.loadScene
  /scene/Crop_0.pak, Crop_1.pak tile images (Crop_1 for maps 0-5, Crop_0 for maps 6-10)
  /ui.pak                       the 23 HUD images
  /sprite/<name>.pak, .bin      frame images and animation data of every sprite type

All images are placeholder art: plain shapes, one colour scheme per type.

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
import math
import os
import struct

from make_resources import OUT, pak, png

# ---------------------------------------------------------------------------
# PNG, pak, drawing
# ---------------------------------------------------------------------------


def png_bytes(w, h, pixels):
    """8-bit RGBA PNG; pixels is a list of w*h ARGB ints."""
    return png(w, h, lambda x, y: pixels[y * w + x])


def shade(c, f):
    """colour c with its RGB scaled by f (f > 1 lightens towards white)."""
    a = c & 0xFF000000
    out = 0
    for s in (16, 8, 0):
        v = (c >> s) & 255
        v = int(v * f) if f <= 1 else int(v + (255 - v) * (f - 1))
        out |= max(0, min(255, v)) << s
    return a | out


class Canvas:
    def __init__(self, w, h, bg=0x00000000):
        self.w, self.h = w, h
        self.p = [bg] * (w * h)

    def set(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.p[y * self.w + x] = c

    def rect(self, x, y, w, h, c):
        for yy in range(max(0, y), min(self.h, y + h)):
            for xx in range(max(0, x), min(self.w, x + w)):
                self.p[yy * self.w + xx] = c

    def frame(self, x, y, w, h, c, t=1):
        self.rect(x, y, w, t, c)
        self.rect(x, y + h - t, w, t, c)
        self.rect(x, y, t, h, c)
        self.rect(x + w - t, y, t, h, c)

    def box(self, x, y, w, h, fill, edge):
        """filled rectangle with a 1 px edge."""
        self.rect(x, y, w, h, edge)
        self.rect(x + 1, y + 1, w - 2, h - 2, fill)

    def disc(self, cx, cy, r, c):
        for yy in range(int(cy - r) - 1, int(cy + r) + 2):
            for xx in range(int(cx - r) - 1, int(cx + r) + 2):
                if (xx + 0.5 - cx) ** 2 + (yy + 0.5 - cy) ** 2 <= r * r:
                    self.set(xx, yy, c)

    def ring(self, cx, cy, r, c, t=1.0):
        for yy in range(int(cy - r) - 1, int(cy + r) + 2):
            for xx in range(int(cx - r) - 1, int(cx + r) + 2):
                d = math.hypot(xx + 0.5 - cx, yy + 0.5 - cy)
                if r - t <= d <= r:
                    self.set(xx, yy, c)

    def ellipse(self, cx, cy, rx, ry, c):
        for yy in range(int(cy - ry) - 1, int(cy + ry) + 2):
            for xx in range(int(cx - rx) - 1, int(cx + rx) + 2):
                if ((xx + 0.5 - cx) / rx) ** 2 + ((yy + 0.5 - cy) / ry) ** 2 <= 1:
                    self.set(xx, yy, c)

    def line(self, x0, y0, x1, y1, c, t=1):
        n = max(abs(x1 - x0), abs(y1 - y0), 1)
        for i in range(n + 1):
            x = x0 + (x1 - x0) * i / n
            y = y0 + (y1 - y0) * i / n
            self.rect(int(round(x - (t - 1) / 2)), int(round(y - (t - 1) / 2)), t, t, c)

    def png(self):
        return png_bytes(self.w, self.h, self.p)


# 3x5 pixel digits, rows top to bottom, 3 bits each (bit 2 = left column)
DIGITS = {
    '0': (7, 5, 5, 5, 7), '1': (2, 6, 2, 2, 7), '2': (7, 1, 7, 4, 7), '3': (7, 1, 7, 1, 7),
    '4': (5, 5, 7, 1, 1), '5': (7, 4, 7, 1, 7), '6': (7, 4, 7, 5, 7), '7': (7, 1, 2, 2, 2),
    '8': (7, 5, 7, 5, 7), '9': (7, 5, 7, 1, 7), '!': (2, 2, 2, 0, 2), '/': (1, 1, 2, 4, 4),
}


def glyph(cv, ch, x, y, scale, c, shadow=None):
    rows = DIGITS[ch]
    for pass_, col, off in ((0, shadow, 1), (1, c, 0)):
        if col is None:
            continue
        for r, bits in enumerate(rows):
            for k in range(3):
                if bits & (4 >> k):
                    cv.rect(x + k * scale + off, y + r * scale + off, scale, scale, col)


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
    ('[Enemy04]', [  # grenadier, enemy04 (type 27); HP is written after CastBombSpeed, both set one field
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

TILESETS = {
    # Crop_1: maps 0-5, outdoor (grass floor, stone walls)
    'Crop_1.pak': dict(floor=0xFF4C7A34, floor2=0xFF5A8A3C, wall=0xFF7A7068, mortar=0xFF4A423C,
                       low=0xFF9A7040, exit=0xFFE0C030),
    # Crop_0: maps 6-10, base (concrete floor, steel walls)
    'Crop_0.pak': dict(floor=0xFF6A6E74, floor2=0xFF5E6268, wall=0xFF3A4A66, mortar=0xFF222C40,
                       low=0xFF8A6A3A, exit=0xFFE0C030),
}


def tile_images(s):
    n = TILE
    floor = Canvas(n, n, s['floor'])
    for i in range(0, n, 4):                    # a sparse dot grid
        floor.set(i + 1, i + 1, shade(s['floor'], 1.25))
        floor.set((i + 9) % n, i + 3, shade(s['floor'], 0.8))
    floor2 = Canvas(n, n, s['floor2'])          # checker
    floor2.rect(0, 0, n // 2, n // 2, shade(s['floor2'], 1.15))
    floor2.rect(n // 2, n // 2, n // 2, n // 2, shade(s['floor2'], 1.15))
    wall = Canvas(n, n, s['mortar'])            # bricks
    for row in range(0, n, 8):
        off = 0 if (row // 8) % 2 == 0 else 4
        for x in range(-8 + off, n, 8):
            wall.rect(x + 1, row + 1, 7, 6, s['wall'])
            wall.rect(x + 1, row + 1, 7, 1, shade(s['wall'], 1.3))
    low = Canvas(n, n, s['floor'])              # crate
    low.box(1, 1, n - 2, n - 2, s['low'], shade(s['low'], 0.5))
    low.line(2, 2, n - 3, n - 3, shade(s['low'], 0.6))
    low.line(n - 3, 2, 2, n - 3, shade(s['low'], 0.6))
    exit_ = Canvas(n, n, s['floor'])            # yellow and black stripes
    for y in range(n):
        for x in range(n):
            if ((x + y) // 4) % 2 == 0:
                exit_.set(x, y, s['exit'])
            else:
                exit_.set(x, y, 0xFF202020)
    return [c.png() for c in (floor, floor2, wall, low, exit_)]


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
    edge, dark, light = 0xFF101820, 0xC0203040, 0xFFB0C8E0
    # 0-5: special-weapon icons, 20x20 (weapon 0 -> 0, 1 -> 4, 2 -> 2, 3 -> 3, 4 -> 1, 5 -> 5)
    icon_of_weapon = [0, 4, 2, 3, 1, 5]
    for w, idx in enumerate(icon_of_weapon):
        c = Canvas(20, 20)
        col = WEAPON_COLOURS[w]
        if w in (0, 1):            # grenade
            c.disc(10, 11, 7, col)
            c.rect(8, 2, 4, 3, edge)
            c.ring(10, 11, 7, edge)
        elif w == 2:               # scope
            c.ring(10, 10, 8, col, 2)
            c.line(10, 2, 10, 18, col)
            c.line(2, 10, 18, 10, col)
        elif w == 3:               # missile
            c.rect(4, 8, 12, 4, col)
            c.rect(16, 9, 3, 2, 0xFFFFFFFF)
            c.rect(2, 6, 3, 8, edge)
        elif w == 4:               # flash
            c.line(12, 1, 6, 10, col, 2)
            c.line(6, 10, 14, 10, col, 2)
            c.line(14, 10, 8, 19, col, 2)
        else:                      # fire
            c.disc(10, 12, 6, col)
            c.disc(10, 8, 4, 0xFFFFE060)
        imgs[idx] = c.png()
    # 6: HP bar frame (12x62) at (3,3); 7: its fill, shown from the bottom up
    c = Canvas(12, 62, 0x80000000)
    c.frame(0, 0, 12, 62, edge)
    c.frame(1, 1, 10, 60, light)
    imgs[6] = c.png()
    c = Canvas(12, 62)
    for y in range(2, 60):
        c.rect(2, y, 8, 1, shade(0xFFE02020, 1.0 + 0.4 * (y % 6 == 0)))
    imgs[7] = c.png()
    # 8: separator between magazine and ammo numbers, 5x8
    c2 = Canvas(5, 8)
    for y in range(8):
        c2.set(4 - y * 5 // 8, y, 0xFFFFFFFF)
    imgs[8] = c2.png()
    # 9: digit strip, 10 glyphs of 5x8 for 0..9
    c = Canvas(50, 8)
    for d in range(10):
        glyph(c, str(d), d * 5, 0, 1, 0xFFFFFFFF, 0xFF000000)
    imgs[9] = c.png()
    # 10: weapon panel 44x28 (bottom left), 11: its background while reloading
    c = Canvas(44, 28, dark)
    c.frame(0, 0, 44, 28, light)
    imgs[10] = c.png()
    c = Canvas(44, 28, 0xC0602020)
    c.frame(0, 0, 44, 28, 0xFF804040)
    imgs[11] = c.png()
    # 12: ammo panel 48x20, right of panel 10; numbers at (x-8, y+6) and (x+16, y+6)
    c = Canvas(48, 20, dark)
    c.frame(0, 0, 48, 20, light)
    imgs[12] = c.png()
    # 13: unused
    imgs[13] = Canvas(4, 4).png()
    # 14: special-weapon panel 50x28 (bottom right), 15: its background while recharging
    c = Canvas(50, 28, dark)
    c.frame(0, 0, 50, 28, light)
    imgs[14] = c.png()
    c = Canvas(50, 28, 0xC0602020)
    c.frame(0, 0, 50, 28, 0xFF804040)
    imgs[15] = c.png()
    # 16-21: weapon icons 36x14, centred in panel 10 (weapon 0 -> 16, 1 -> 20, 2 -> 18,
    # 3 -> 19, 4 -> 17, 5 -> 21)
    icon_of_weapon = [16, 20, 18, 19, 17, 21]
    for w, idx in enumerate(icon_of_weapon):
        col = WEAPON_COLOURS[w]
        c = Canvas(36, 14)
        barrel = [20, 24, 28, 14, 16, 12][w]
        c.rect(4, 4, 14, 5, col)               # body
        c.rect(18, 5, barrel - 4 if 18 + barrel - 4 <= 35 else 17, 2, shade(col, 0.7))  # barrel
        c.rect(6, 9, 3, 4, shade(col, 0.6))    # grip
        if w == 2:
            c.rect(8, 1, 8, 3, edge)           # scope
        if w == 5:
            c.disc(30, 6, 4, 0xFFFF8020)
        c.frame(3, 3, 16, 7, edge)
        imgs[idx] = c.png()
    # 22: scope mask 160x160: black outside a clear circle, with a cross hair
    c = Canvas(160, 160, 0xFF000000)
    for y in range(160):
        for x in range(160):
            d = math.hypot(x + 0.5 - 80, y + 0.5 - 80)
            if d < 76:
                c.set(x, y, 0x00000000)
            elif d < 78:
                c.set(x, y, 0xFF204020)
    for i in range(10, 150):
        if not 74 <= i <= 86:
            c.set(i, 80, 0xFF000000)
            c.set(80, i, 0xFF000000)
    c.rect(79, 79, 2, 2, 0xFFFF2020)
    imgs[22] = c.png()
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

NOBOX = (0, 0, 0, 0)


class SpriteDef:
    """the images (one pak) and the actions (one .bin) of a sprite type."""

    def __init__(self):
        self.images = []
        self.keys = {}
        self.actions = []

    def image(self, key, make):
        """index of the image for key; make() returns (Canvas, offsetX, offsetY)."""
        if key not in self.keys:
            cv, ox, oy = make()
            self.keys[key] = (len(self.images), ox, oy)
            self.images.append(cv.png())
        return self.keys[key]

    def frame(self, key, make, duration, box1=NOBOX, box2=NOBOX):
        idx, ox, oy = self.image(key, make)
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


def durations(n, d):
    return [d] * n if isinstance(d, int) else list(d)


# --- people -----------------------------------------------------------------

CW, CH = 40, 48          # actor canvas; the foot point is at (20, 46)
FX, FY = 20, 46
SHADOW = 0x50000000
MUZZLE = 0xFFFFE040

SCHEMES = {
    # enemy01's colours are exactly the four of MapConstants.colorTable, so the palette
    # swap that makes enemy02 (type 4) out of enemy01.pak turns it green
    'player': dict(outline=0xFF101830, body=0xFF3060E0, light=0xFFA0C0FF, face=0xFFF0C090, gun=0xFF303030),
    'enemy01': dict(outline=0xFF3B3225, body=0xFF827968, light=0xFFCDC8BC, face=0xFFEAE8E3, gun=0xFF202020),
    'enemy04': dict(outline=0xFF301010, body=0xFFB03030, light=0xFFF0A0A0, face=0xFFF0C090, gun=0xFF202020),
    'enemy05': dict(outline=0xFF302010, body=0xFFE08020, light=0xFFFFD0A0, face=0xFF404040, gun=0xFF202020),
}

DIRV = {'d': (0, 1), 'u': (0, -1), 'l': (-1, 0), 'r': (1, 0),
        'dl': (-1, 1), 'dr': (1, 1), 'ul': (-1, -1), 'ur': (1, -1)}


def draw_person(s, pose, d, k):
    cv = Canvas(CW, CH)
    body, edge, light, face, gun = s['body'], s['outline'], s['light'], s['face'], s['gun']
    if pose == 'hurt' and k == 0:
        body, face = light, light
    cx = FX
    cv.ellipse(cx, FY - 1, 10, 3, SHADOW)
    vx, vy = DIRV[d]

    def person(lift=0, legs=(0, 0), crouch=False):
        top = FY - 34 - lift
        if crouch:
            top += 8
        # legs
        if not crouch:
            cv.box(cx - 6, FY - 9 - legs[0] - lift, 5, 9, shade(edge, 1.0), edge)
            cv.box(cx + 1, FY - 9 - legs[1] - lift, 5, 9, shade(edge, 1.0), edge)
        else:
            cv.box(cx - 8, FY - 6 - lift, 16, 6, edge, edge)
        # torso
        cv.box(cx - 8, top + 10, 16, 16 if not crouch else 12, body, edge)
        if d.startswith('u'):
            cv.rect(cx - 5, top + 13, 10, 9, edge)          # back pack
        # head
        cv.disc(cx, top + 6, 6.5, edge)
        cv.disc(cx, top + 6, 5.5, face)
        if d in ('d', 'dl', 'dr'):
            cv.rect(cx - 3, top + 7, 2, 2, edge)
            cv.rect(cx + 2, top + 7, 2, 2, edge)
        elif d == 'l':
            cv.rect(cx - 5, top + 6, 2, 2, edge)
        elif d == 'r':
            cv.rect(cx + 4, top + 6, 2, 2, edge)
        else:
            cv.disc(cx, top + 5, 5, light)                   # helmet seen from behind
        return top

    def weapon(top, flash=False, length=10):
        sx, sy = cx + (4 if vx >= 0 else -4), top + 18
        if d == 'u':
            sx, sy = cx + 5, top + 12
        ex, ey = sx + vx * length, sy + vy * length
        cv.line(sx, sy, ex, ey, gun, 3)
        if flash:
            cv.disc(ex + vx * 3, ey + vy * 3, 3.5, MUZZLE)

    if pose in ('idle', 'look'):
        top = person(lift=k % 2)
        weapon(top)
        if pose == 'look':
            cv.rect(cx - 1 + (3 if k else -3), top - 3, 2, 2, light)
    elif pose in ('walk', 'run'):
        pattern = [(0, 0), (3, 0), (0, 0), (0, 3)][k % 4]
        top = person(lift=1 if pose == 'run' and k % 2 else 0, legs=pattern)
        weapon(top)
    elif pose == 'cover':
        top = person(crouch=True, lift=k % 2)
        weapon(top, length=8)
    elif pose == 'shoot':
        top = person()
        weapon(top, flash=(k == 0), length=12)
    elif pose == 'aim':
        top = person()
        weapon(top, flash=(k == 1), length=12)
    elif pose == 'melee':
        top = person()
        reach = [6, 16, 9][k % 3]
        sx, sy = cx + vx * 6, top + 18 + vy * 4
        cv.line(sx, sy, sx + vx * reach + (vy != 0) * 3, sy + vy * reach, 0xFFF0F0F0, 2)
    elif pose == 'hop':
        top = person(lift=[0, 4, 2][k % 3])
        weapon(top)
        for i in range(3):
            cv.rect(cx - vx * (12 + 2 * i) - 1, top + 14 + 4 * i, 3 if vx else 1, 1 if vx else 3, light)
    elif pose == 'roll':
        cy = FY - 11
        cv.disc(cx, cy, 10, edge)
        cv.disc(cx, cy, 9, body)
        a = k * math.pi / 3
        cv.line(cx, cy, int(cx + 8 * math.cos(a)), int(cy + 8 * math.sin(a)), light, 2)
        cv.disc(int(cx + 5 * math.cos(a + 2)), int(cy + 5 * math.sin(a + 2)), 3, face)
    elif pose == 'hurt':
        top = person()
        weapon(top)
    elif pose in ('dead', 'getup'):
        stage = k if pose == 'dead' else 2 - k       # 0 standing .. 3 lying
        if stage <= 0:
            top = person()
        elif stage == 1:
            top = person(crouch=True)
        else:
            side = -1 if d in ('r',) else 1
            cv.box(cx - 14, FY - 10, 28, 9, body, edge)
            cv.disc(cx + side * 15, FY - 6, 5.5, edge)
            cv.disc(cx + side * 15, FY - 6, 4.5, face)
            if stage >= 3:
                cv.rect(cx - 10, FY - 2, 20, 2, 0xFF900000)   # blood
    return cv, -FX, -FY


def person_frames(sd, s, pose, d, durs, box1):
    return [sd.frame((pose, d, k), lambda k=k: draw_person(s, pose, d, k), dur, box1)
            for k, dur in enumerate(durs)]


PERSON_BOX = (-9, -34, 18, 34)


def player_def():
    s, sd = SCHEMES['player'], SpriteDef()
    for g, d in enumerate(('d', 'u', 'r', 'l')):       # actions 0-7 down, 8-15 up, 16-23 right, 24-31 left
        base = 8 * g
        # GameCanvas: down 4 roll (double tap), 5 hop (over cover), 6 shoot; up, right, left 4 shoot, 5 roll, 6 hop
        roll, hop, shoot = (4, 5, 6) if g == 0 else (5, 6, 4)
        for off, pose, durs in ((0, 'idle', [8, 8]), (1, 'walk', [2] * 4), (2, 'cover', [6, 6]),
                                (3, 'melee', [2, 1, 3]), (hop, 'hop', [2, 2, 2]), (roll, 'roll', [2] * 6),
                                (shoot, 'shoot', [1]), (7, 'dead', [3] * 4)):
            sd.set_action(base + off, person_frames(sd, s, pose, d, durs, PERSON_BOX))
    for i, d in enumerate(('d', 'u', 'r', 'l')):
        sd.set_action(32 + i, person_frames(sd, s, 'cover', d, [8, 8], PERSON_BOX))    # in cover
        sd.set_action(40 + i, person_frames(sd, s, 'dead', d, [3] * 4, PERSON_BOX))    # thrown down
        sd.set_action(44 + i, person_frames(sd, s, 'getup', d, [3] * 3, PERSON_BOX))   # getting up
    for i, d in enumerate(('d', 'u', 'l', 'r')):
        sd.set_action(36 + i, person_frames(sd, s, 'hurt', d, [2, 2], PERSON_BOX))     # hit
    return sd


def soldier_def(scheme):
    """enemy01/02 (rifle) and enemy04/03 (grenade): actions 0-3 down, 4-7 up, 8-11 left,
    12-15 right (idle, walk, run, look around), 16-23 aim and fire in 8 directions,
    24-27 hit, 28-31 dying, 36-39 throw (enemy04), 40-41 on guard, 42 patrolling (drawn mirrored when going right)."""
    s, sd = SCHEMES[scheme], SpriteDef()
    for g, d in enumerate(('d', 'u', 'l', 'r')):
        base = 4 * g
        for off, pose, durs in ((0, 'idle', [8, 8]), (1, 'walk', [3] * 4), (2, 'run', [2] * 4),
                                (3, 'look', [10, 10])):
            sd.set_action(base + off, person_frames(sd, s, pose, d, durs, PERSON_BOX))
    for i, d in enumerate(('dl', 'd', 'dr', 'r', 'ur', 'u', 'ul', 'l')):
        sd.set_action(16 + i, person_frames(sd, s, 'aim', d, [3, 2], PERSON_BOX))
    for i, d in enumerate(('d', 'r', 'u', 'l')):
        sd.set_action(24 + i, person_frames(sd, s, 'hurt', d, [2, 2], PERSON_BOX))
        sd.set_action(28 + i, person_frames(sd, s, 'dead', d, [3] * 4, PERSON_BOX))
    for a in range(32, 40):
        sd.set_action(a, person_frames(sd, s, 'idle', 'd', [8, 8], PERSON_BOX))
    for i, d in enumerate(('d', 'u', 'l', 'r')):    # 36-39 throw a grenade, let go at frame 4
        sd.set_action(36 + i, person_frames(sd, s, 'aim', d, [4] * 6, PERSON_BOX))
    sd.set_action(40, person_frames(sd, s, 'idle', 'd', [8, 8], PERSON_BOX))
    sd.set_action(41, person_frames(sd, s, 'look', 'd', [10, 10], PERSON_BOX))
    sd.set_action(42, person_frames(sd, s, 'walk', 'l', [3] * 4, PERSON_BOX))
    return sd


def enemy05_def():
    """enemy05 (type 38): 0 waiting, 1 running at the player; the other actions are copies."""
    s, sd = SCHEMES['enemy05'], SpriteDef()
    box = (-9, -32, 18, 32)
    sd.set_action(0, person_frames(sd, s, 'idle', 'd', [6, 6], box))
    sd.set_action(1, person_frames(sd, s, 'run', 'd', [2] * 4, box))
    for a in range(2, 32):
        sd.set_action(a, person_frames(sd, s, 'idle', 'd', [6, 6], box))
    return sd


def boss_def():
    """bossQT (type 48): 0 waiting, 1 missile, 2 bullet burst, 3 homing shot (all from the
    gun at (-31, -74)), 4 destroyed."""
    sd = SpriteDef()
    W, H = 80, 90
    fx, fy = 40, 88

    def draw(k, flash=False, wreck=False):
        cv = Canvas(W, H)
        cv.ellipse(fx, fy - 2, 34, 5, SHADOW)
        hull = 0xFF603080 if not wreck else 0xFF404040
        cv.box(fx - 32, fy - 40, 64, 38, hull, 0xFF200830)
        for i in range(6):                                  # tracks
            cv.rect(fx - 32 + i * 11, fy - 6 + (k + i) % 2, 8, 4, 0xFF202020)
        cv.box(fx - 20, fy - 66, 40, 28, shade(hull, 1.3), 0xFF200830)
        cv.rect(fx - 33, fy - 78, 6, 16, 0xFF303030)        # gun
        cv.disc(fx + 8, fy - 54, 5, 0xFFFF3030 if k % 2 == 0 else 0xFF901010)
        if flash:
            cv.disc(fx - 30, fy - 80, 6, MUZZLE)
        if wreck:
            cv.disc(fx + (k * 7) % 20 - 10, fy - 50, 6, 0xFFFF8020)
        return cv, -fx, -fy
    box = (-32, -76, 64, 76)
    sd.set_action(0, [sd.frame(('idle', k), lambda k=k: draw(k), 8, box) for k in range(2)])
    for a in (1, 2, 3):
        sd.set_action(a, [sd.frame(('fire', k), lambda k=k: draw(k, flash=(k == 3)), 3, box) for k in range(4)])
    sd.set_action(4, [sd.frame(('wreck', k), lambda k=k: draw(k, wreck=True), 2, box) for k in range(2)])
    return sd


# --- things -----------------------------------------------------------------

def anim(sd, action, key, draw, durs, box1=NOBOX, box2=NOBOX):
    """action made of len(durs) frames; draw(k) returns (Canvas, offsetX, offsetY)."""
    boxes1 = box1 if isinstance(box1, list) else [box1] * len(durs)
    boxes2 = box2 if isinstance(box2, list) else [box2] * len(durs)
    sd.set_action(action, [sd.frame((key, k), lambda k=k: draw(k), d, boxes1[k], boxes2[k])
                           for k, d in enumerate(durs)])


def footed(w, h, paint):
    """a canvas w x h whose foot point is its bottom centre; paint(cv, k)."""
    def draw(k):
        cv = Canvas(w, h)
        paint(cv, k)
        return cv, -(w // 2), -h
    return draw


def centred(w, h, paint):
    """a canvas w x h centred on the sprite's position."""
    def draw(k):
        cv = Canvas(w, h)
        paint(cv, k)
        return cv, -(w // 2), -(h // 2)
    return draw


def prop_def(w, h, paint, actions=4, durs=(8, 8), box1=NOBOX, box2=NOBOX):
    """a prop whose initial action comes from the map (param): every action looks the same."""
    sd = SpriteDef()
    for a in range(actions):
        anim(sd, a, 'p', footed(w, h, paint), list(durs), box1, box2)
    return sd


def sandbags(colour):
    def paint(cv, k):
        cv.ellipse(24, 14, 24, 3, SHADOW)
        for row, y in enumerate((7, 1)):
            for i in range(4 - row):
                x = 2 + i * 12 + row * 6
                cv.box(x, y, 12, 8, colour, shade(colour, 0.5))
                cv.rect(x + 2, y + 2, 6, 1, shade(colour, 1.3))
    return paint


def tree(cv, k):
    cv.ellipse(16, 45, 10, 3, SHADOW)
    cv.box(13, 28, 6, 18, 0xFF704020, 0xFF402010)
    cv.disc(16 + (k % 2), 16, 14, 0xFF1E5A1E)
    cv.disc(16 + (k % 2), 14, 11, 0xFF2E7A2E)
    cv.disc(12 + (k % 2), 10, 4, 0xFF4A9A4A)


def grass(colour):
    def paint(cv, k):
        for i, x in enumerate((3, 7, 11)):
            cv.line(x, 11, x + (1 if (i + k) % 2 else -1) * 2, 2 + i, colour)
            cv.line(x + 1, 11, x + 1, 4 + i, shade(colour, 1.3))
    return paint


def flowers(cv, k):
    grass(0xFF2E8A2E)(cv, k)
    for x, y, c in ((4, 3, 0xFFFF4060), (11, 2 + k, 0xFFFFE040), (8, 6, 0xFFFFFFFF)):
        cv.disc(x, y, 2, c)


def blob(colour, edge):
    def paint(cv, k):
        cv.ellipse(cv.w / 2, cv.h / 2, cv.w / 2 - 0.5, cv.h / 2 - 0.5, edge)
        cv.ellipse(cv.w / 2, cv.h / 2, cv.w / 2 - 1.5, cv.h / 2 - 1.5, colour)
        cv.rect(cv.w // 3, cv.h // 3, 2, 1, shade(colour, 1.4))
    return paint


def panel(colour, symbol=None):
    def paint(cv, k):
        cv.box(0, 0, cv.w, cv.h, colour if k == 0 else shade(colour, 1.3), shade(colour, 0.4))
        if symbol:
            symbol(cv, k)
    return paint


def bullet_def(colour, n_actions, size=3):
    """a bullet centred on its position, drawn along its direction (0 up, 1 down, 2 left, 3 right)."""
    sd = SpriteDef()
    for a in range(n_actions):
        d = ('u', 'd', 'l', 'r')[a % 4]
        vertical = d in ('u', 'd')
        w, h = (size, size * 2 + 1) if vertical else (size * 2 + 1, size)

        def paint(cv, k, w=w, h=h):
            cv.rect(0, 0, w, h, colour)
            cv.rect(w // 2 - (w > 2), h // 2 - (h > 2), 1 + (w > 2), 1 + (h > 2), 0xFFFFFFFF)
        anim(sd, a, ('b', d), centred(w, h, paint), [2, 2], (-2, -2, 4, 4))
    return sd


def effect_def(actions, w, h, paint, durs, anchor='centre'):
    """a one-shot effect; paint(cv, k, a) for action a, frame k."""
    sd = SpriteDef()
    for a in range(actions):
        make = centred if anchor == 'centre' else footed
        anim(sd, a, ('e', a), make(w, h, lambda cv, k, a=a: paint(cv, k, a)), list(durs))
    return sd


def puff(colour, grow=2.0):
    def paint(cv, k, a):
        r = 2 + k * grow
        cv.disc(cv.w / 2, cv.h / 2, min(r, cv.w / 2 - 0.5), colour if k < 3 else shade(colour, 0.7))
    return paint


def explosion(cv, k, a):
    scale = (0.6, 0.8, 1.0)[a % 3]
    r = (4 + 5 * min(k, 3)) * scale
    cv.disc(cv.w / 2, cv.h / 2, r, 0xFFFF6010 if k < 4 else 0xFF806050)
    cv.disc(cv.w / 2, cv.h / 2, r * 0.6, 0xFFFFE060 if k < 3 else 0xFF605040)


def directional(w, h, paint, d, long_box, wide):
    """an effect spreading from its position towards d; returns (draw, box) for the action."""
    vx, vy = DIRV[d]
    if vy == 0:
        cw, ch = w, h
        ox = 0 if vx > 0 else -w
        oy = -h // 2
        box = (0 if vx > 0 else -long_box, -wide // 2, long_box, wide)
    else:
        cw, ch = h, w
        ox = -h // 2
        oy = 0 if vy > 0 else -w
        box = (-wide // 2, 0 if vy > 0 else -long_box, wide, long_box)

    def draw(k):
        cv = Canvas(cw, ch)
        paint(cv, k, vx, vy)
        return cv, ox, oy
    return draw, box


def flame(cv, k, vx, vy):
    n = 6
    for i in range(n):
        t = (i + 0.5) / n
        r = 3 + 5 * t + (k % 2)
        x = cv.w / 2 + vx * (t - 0.5) * (cv.w - 8)
        y = cv.h / 2 + vy * (t - 0.5) * (cv.h - 8)
        cv.disc(x, y, r, 0xFFFF6010 if (i + k) % 2 else 0xFFFFB020)
        cv.disc(x, y, r / 2, 0xFFFFF080)


def digit_image(ch, scale, colour, w, h):
    def paint(cv, k):
        gw, gh = 3 * scale, 5 * scale
        glyph(cv, ch, (w - gw) // 2, (h - gh) // 2, scale, colour, 0xFF000000)
    return paint


def build_sprites():
    defs = {}
    defs['player'] = player_def()
    defs['enemy01'] = soldier_def('enemy01')
    defs['enemy02'] = defs['enemy01']          # drawn from enemy01.pak, palette-swapped
    defs['enemy04'] = soldier_def('enemy04')
    defs['enemy03'] = defs['enemy04']          # drawn from enemy04.pak
    defs['enemy05'] = enemy05_def()
    defs['bossQT'] = boss_def()

    # cover: box 1 stops low bullets, box 2 is where the player's foot point takes cover
    cover_box1, cover_box2 = (-24, -16, 48, 16), (-32, -24, 64, 64)
    defs['shadai'] = prop_def(48, 16, sandbags(0xFFC8A860), box1=cover_box1, box2=cover_box2)
    defs['jidishadai'] = prop_def(48, 16, sandbags(0xFF909890), box1=cover_box1, box2=cover_box2)

    # decoration and obstacles of the maps (initial action = the object's param)
    defs['cao1'] = prop_def(16, 12, grass(0xFF3A9A3A))
    defs['cao2'] = prop_def(16, 12, grass(0xFF6AAA2A))
    defs['cao3'] = prop_def(16, 12, grass(0xFF2A7A5A))
    defs['hua'] = prop_def(16, 12, flowers)
    defs['shu'] = prop_def(32, 48, tree, box1=(-8, -14, 16, 14))
    defs['za2'] = prop_def(32, 20, lambda cv, k: [cv.box(2 + 9 * i, 6 + (i % 2) * 4, 10, 10 - (i % 2) * 4,
                                                         0xFF807060, 0xFF403020) for i in range(3)],
                           box1=(-14, -14, 28, 14))
    defs['chuan'] = prop_def(48, 24, lambda cv, k: (cv.ellipse(24, 12 + (k % 2), 23, 10, 0xFF5A3A1A),
                                                     cv.ellipse(24, 12 + (k % 2), 19, 7, 0xFF8A5A2A)))
    defs['duanqiao'] = prop_def(48, 32, lambda cv, k: [cv.box(0, i * 8, 48 - (i % 2) * 10, 7, 0xFF8A6A3A, 0xFF4A3A1A)
                                                       for i in range(4)])
    defs['fucao'] = prop_def(24, 12, blob(0xFF4A8A2A, 0xFF2A4A1A))
    defs['mashengzi'] = prop_def(8, 32, lambda cv, k: [cv.rect(3 + (i + k) % 2, i * 4, 2, 4, 0xFFB09060)
                                                       for i in range(8)])
    defs['shitou'] = prop_def(20, 14, blob(0xFF8A8A8A, 0xFF4A4A4A))
    defs['shitou2'] = prop_def(24, 16, blob(0xFF7A7A80, 0xFF3A3A40))
    defs['shuicao'] = prop_def(16, 16, grass(0xFF2A8A6A))
    defs['shuzhuang'] = prop_def(20, 16, lambda cv, k: (cv.ellipse(10, 10, 9, 5.5, 0xFF6A4020),
                                                         cv.ellipse(10, 6, 8, 4, 0xFFB08050),
                                                         cv.ring(10, 6, 3, 0xFF6A4020)))
    defs['tong'] = prop_def(16, 20, panel(0xFF3A6AAA, lambda cv, k: cv.rect(0, 6, 16, 2, 0xFF1A3A6A)))
    defs['yu'] = prop_def(16, 8, lambda cv, k: (cv.ellipse(7, 4, 6, 3, 0xFFFF9030),
                                                cv.line(13, 4, 15, 1 + 6 * (k % 2), 0xFFFF9030)))
    defs['anbian'] = prop_def(32, 16, lambda cv, k: (cv.rect(0, 0, 32, 16, 0xFFC8B878),
                                                     cv.rect(0, 12 + (k % 2), 32, 4 - (k % 2), 0xFF4080C0)))
    defs['qianghua'] = prop_def(12, 12, lambda cv, k: cv.disc(6, 6, 5 - k, MUZZLE))
    defs['load'] = prop_def(32, 8, lambda cv, k: (cv.frame(0, 0, 32, 8, 0xFFFFFFFF),
                                                  cv.rect(2, 2, 14 + 14 * k, 4, 0xFF40C040)))
    defs['script'] = prop_def(1, 1, lambda cv, k: None, actions=1, durs=(1,))
    defs['dilei'] = prop_def(12, 6, blob(0xFF505A40, 0xFF202810), actions=1)

    # level exit: action = subtype (0 after the fwq scene, 1 when no enemy is left, 2 always)
    def gate(cv, k):
        cv.rect(0, 16, 48, 8, 0xFF202020)
        for i in range(2):
            y = 8 - i * 6 - (k % 2) * 2
            cv.line(14, y + 6, 24, y, 0xFFFFE040, 2)
            cv.line(24, y, 34, y + 6, 0xFFFFE040, 2)
    defs['guoguan'] = prop_def(48, 24, gate, actions=3, durs=(6, 6))

    sd = SpriteDef()                            # sign post, action = where its arrow points
    for a, d in enumerate(('u', 'd', 'l', 'r')):
        def post(cv, k, d=d):
            cv.rect(7, 10, 2, 18, 0xFF6A4020)
            cv.box(0, 0, 16, 11, 0xFFD0B070, 0xFF6A4020)
            vx, vy = DIRV[d]
            cv.line(8 - vx * 4, 5 - vy * 3, 8 + vx * 4, 5 + vy * 3, 0xFF202020)
            cv.rect(8 + vx * 4 - 1, 5 + vy * 3 - 1, 2, 2, 0xFFC02020)
        anim(sd, a, ('post', d), footed(16, 28, post), [10])
    defs['lubiao'] = sd

    def saw(cv, k):
        cv.disc(12, 12, 11, 0xFF505050)
        cv.disc(12, 12, 9, 0xFFB0B0B0)
        a = k * math.pi / 4
        for i in range(4):
            b = a + i * math.pi / 2
            cv.line(12, 12, int(12 + 10 * math.cos(b)), int(12 + 10 * math.sin(b)), 0xFF404040, 2)
    defs['jsq'] = prop_def(24, 24, saw, durs=(2, 2), box1=(-10, -22, 20, 20), box2=(-10, -22, 20, 20))
    defs['jerrican'] = prop_def(16, 20, panel(0xFFC02020, lambda cv, k: (cv.rect(5, 3, 6, 3, 0xFF601010),
                                                                          cv.rect(3, 9, 10, 2, 0xFFFFE040))),
                                actions=1, box1=(-8, -20, 16, 20))

    def fire(cv, k):
        for i, (x, r) in enumerate(((6, 5), (12, 7), (18, 5))):
            y = 14 - ((i + k) % 3) * 2
            cv.disc(x, y, r, 0xFFFF5010)
            cv.disc(x, y + 1, r / 2, 0xFFFFE060)
    defs['huoyan'] = prop_def(24, 20, fire, actions=1, durs=(2, 2, 2), box1=(-10, -16, 20, 16),
                              box2=(-10, -16, 20, 16))

    sd = SpriteDef()                            # laser: 4 ticks x 4 frames off, then 4 frames on
    for a in range(4):
        vertical = a in (0, 1)
        L = 96

        def beam(k, vertical=vertical):
            if vertical:
                cv = Canvas(12, L)
                cv.box(0, L - 10, 12, 10, 0xFF404048, 0xFF101018)
                if k >= 4:
                    cv.rect(4, 0, 4, L - 10, 0xFFFF2020)
                    cv.rect(5, 0, 2, L - 10, 0xFFFFB0B0)
                cv.rect(4, L - 8, 4, 3, 0xFFFF2020 if k >= 4 else 0xFF600000)
                return cv, -6, -L
            cv = Canvas(L, 12)
            cv.box(0, 0, 10, 12, 0xFF404048, 0xFF101018)
            if k >= 4:
                cv.rect(10, 4, L - 10, 4, 0xFFFF2020)
                cv.rect(10, 5, L - 10, 2, 0xFFFFB0B0)
            cv.rect(3, 4, 3, 4, 0xFFFF2020 if k >= 4 else 0xFF600000)
            return cv, 0, -12
        on = (-3, -L, 6, L - 10) if vertical else (10, -9, L - 10, 6)
        sd.set_action(a, [sd.frame(('laser', vertical, min(k, 4)), lambda k=k, f=beam: f(k), 4,
                                   NOBOX, on if k >= 4 else NOBOX) for k in range(8)])
    defs['jiguang'] = sd

    sd = SpriteDef()                            # fwq: 0 standing (can be shot), 1 destroyed
    anim(sd, 0, 'fwq', footed(32, 40, lambda cv, k: (
        cv.box(0, 0, 32, 40, 0xFF506070, 0xFF202830),
        [cv.rect(4, 4 + i * 8, 24, 5, 0xFF303840) for i in range(4)],
        cv.rect(24, 6 + (k % 2) * 8, 3, 2, 0xFF40FF40))), [6, 6], (-16, -40, 32, 40))
    anim(sd, 1, 'fwq_down', footed(32, 40, lambda cv, k: (
        cv.box(0, 20, 32, 20, 0xFF404040, 0xFF202020),
        cv.disc(16, 22, 6, 0xFF202020))), [8])
    defs['fwq'] = sd

    sd = SpriteDef()                            # zp: 0 waiting, 1 opening, 2 refilling
    def station(cv, k, openness=0):
        cv.box(0, 0, 32, 40, 0xFF3A7A4A, 0xFF1A3A2A)
        cv.rect(6, 8, 20, 24, 0xFF1A3A2A)
        cv.rect(6, 8, 20, max(0, 24 - openness * 8), 0xFF80C090)
        cv.rect(13, 2, 6, 4, 0xFFFFFFFF)
        cv.rect(15, 1, 2, 6, 0xFFE02020)
    zbox = (-16, -40, 32, 40)
    anim(sd, 0, 'zp0', footed(32, 40, lambda cv, k: station(cv, k)), [10], zbox)
    anim(sd, 1, 'zp1', footed(32, 40, lambda cv, k: station(cv, k, k + 1)), [3, 3, 3], zbox)
    anim(sd, 2, 'zp2', footed(32, 40, lambda cv, k: (station(cv, k, 3),
                                                    cv.rect(8, 26 - 6 * k, 16, 2, 0xFFFFFF80))), [2, 2, 2], zbox)
    defs['zp'] = sd

    # pick-ups
    defs['ylx'] = prop_def(14, 12, panel(0xFFF0F0F0, lambda cv, k: (cv.rect(6, 2, 2, 8, 0xFFE02020),
                                                                     cv.rect(3, 5, 8, 2, 0xFFE02020))),
                           actions=1, durs=(6, 6), box1=(-7, -12, 14, 12))
    defs['danjia'] = prop_def(14, 10, panel(0xFF6A7A3A, lambda cv, k: [cv.rect(2 + 3 * i, 2, 2, 6, 0xFFE0C040)
                                                                        for i in range(4)]),
                              actions=1, durs=(6, 6), box1=(-7, -10, 14, 10))
    defs['xgdy'] = prop_def(12, 12, panel(0xFF3050C0, lambda cv, k: cv.disc(6, 6, 3, 0xFFFFE040)),
                            actions=1, durs=(6, 6), box1=(-6, -12, 12, 12))
    sd = SpriteDef()                            # weapon crates: sub 0..4 give weapons 4, 2, 3, 1, 5
    for a, w in enumerate((4, 2, 3, 1, 5)):
        anim(sd, a, ('wi', w), footed(20, 16, panel(0xFF505050, lambda cv, k, w=w: (
            cv.rect(3, 6, 14, 4, WEAPON_COLOURS[w]), cv.rect(5, 10, 3, 3, WEAPON_COLOURS[w])))),
            [6, 6], (-10, -16, 20, 16))
    defs['weaponIcon'] = sd

    # projectiles
    defs['playerbullet'] = bullet_def(0xFFFFE040, 4)
    defs['enemy_bullet'] = bullet_def(0xFFFF4020, 4)
    sd = SpriteDef()                            # bo: boss bullet, 0 resting, 1 flying
    for a in range(2):
        anim(sd, a, 'bo', centred(8, 8, lambda cv, k: (cv.disc(4, 4, 4, 0xFFFF8000),
                                                        cv.disc(4, 4, 2 - (k % 2), 0xFFFFFF80))),
             [2, 2], (-4, -4, 8, 8), (-4, -4, 8, 8))
    defs['bo'] = sd
    sd = SpriteDef()                            # zhudaodan: missile, 0 up, 1 down, 2 left, 3 right
    for a, d in enumerate(('u', 'd', 'l', 'r')):
        vx, vy = DIRV[d]
        w, h = (6, 14) if vy else (14, 6)

        def rocket(cv, k, vx=vx, vy=vy):
            cv.rect(0, 0, cv.w, cv.h, 0xFF808890)
            tx = cv.w // 2 - vx * (cv.w // 2)
            ty = cv.h // 2 - vy * (cv.h // 2)
            cv.disc(tx, ty, 2 + (k % 2), 0xFFFFA020)
            cv.disc(cv.w // 2 + vx * (cv.w // 2 - 1), cv.h // 2 + vy * (cv.h // 2 - 1), 2, 0xFFE02020)
        anim(sd, a, ('m', d), centred(w, h, rocket), [2, 2], (-4, -4, 8, 8))
    defs['zhudaodan'] = sd

    sd = SpriteDef()                            # direnlei: thrown grenade, flies on an arc
    def grenade(cv, k):
        cv.disc(3, 3, 3, 0xFF305020)
        cv.rect(2 + k, 0, 2, 2, 0xFFB0B0B0)
    frames = []
    for k, lift in enumerate((0, 8, 12, 12, 8, 0)):
        idx, ox, oy = sd.image(('g', k % 2), lambda k=k: centred(6, 6, grenade)(k % 2))
        frames.append((idx, ox, oy - lift, 3, NOBOX, NOBOX))
    sd.set_action(0, frames)
    defs['direnlei'] = sd

    sd = SpriteDef()                            # daodan: target mark, then one hit, then smoke
    def mark(cv, k):
        cv.ring(20, 12, 11 - k, 0xFFFF2020, 1.5)
        cv.rect(19, 11, 2, 2, 0xFFFF2020)
    frames = [sd.frame(('mark', k), lambda k=k: centred(40, 24, mark)(k), 2) for k in range(6)]
    def boom(cv, k):
        cv.ellipse(20, 12, 19, 11, 0xFFFF6010)
        cv.ellipse(20, 12, 11, 6, 0xFFFFE060)
    frames.append(sd.frame('boom', lambda: centred(40, 24, boom)(0), 1, NOBOX, (-20, -12, 40, 24)))
    frames += [sd.frame(('smoke', k), lambda k=k: centred(40, 24, lambda cv, kk: cv.ellipse(
        20, 12, 16 - 4 * kk, 9 - 2 * kk, 0xFF606060))(k), 3) for k in range(2)]
    sd.set_action(0, frames)
    defs['daodan'] = sd

    # flames of the player's weapon 5 (penqiang: 0 up, 1 down, 2 left, 3 right) and of
    # the special fire attack (huoqiang, same directions)
    for name, length, wide, n in (('penqiang', 48, 20, 5), ('huoqiang', 72, 32, 6)):
        sd = SpriteDef()
        for a, d in enumerate(('u', 'd', 'l', 'r')):
            draw, box = directional(length, wide, flame, d, length, wide)
            sd.set_action(a, [sd.frame((d, k % 2), lambda k=k, f=draw: f(k), 2, box) for k in range(n)])
        defs[name] = sd

    # effects at a point
    defs['yanwu'] = effect_def(1, 16, 16, puff(0xC0C0C0C0, 1.8), [2, 2, 2, 2])
    defs['xue'] = effect_def(2, 12, 12, lambda cv, k, a: [cv.disc(6 + (i - 1) * (k + 1) * (1 if a else -1),
                                                                   6 + (i % 2) * k, 2, 0xFFC01010)
                                                          for i in range(3)], [2, 2, 2])
    defs['huahua'] = effect_def(1, 10, 10, lambda cv, k, a: (cv.line(5 - 2 - k, 5, 5 + 2 + k, 5, MUZZLE),
                                                              cv.line(5, 5 - 2 - k, 5, 5 + 2 + k, MUZZLE)), [1, 1, 1])
    defs['baozha'] = effect_def(3, 48, 48, explosion, [2] * 6)
    defs['penhua'] = effect_def(1, 12, 12, puff(0xFFFF7010, 1.5), [2, 2, 2])
    defs['jihua'] = effect_def(1, 12, 12, lambda cv, k, a: (cv.ring(6, 6, 2 + 2 * k, 0xFFFFFFFF, 1.5)), [2, 2, 2])
    defs['effect_vertigo'] = effect_def(1, 24, 10, lambda cv, k, a: [
        cv.disc(12 + 9 * math.cos(k * math.pi / 2 + i * 2.1), 5 + 3 * math.sin(k * math.pi / 2 + i * 2.1),
                1.5, 0xFFFFFF40) for i in range(3)], [2] * 4)
    defs['shaosi'] = effect_def(1, 28, 20, lambda cv, k, a: (
        cv.box(2, 10, 24, 9, 0xFF202020, 0xFF000000),
        [cv.disc(6 + 8 * i, 8 - (i + k) % 3, 3, 0xFFFF6010) for i in range(3) if k < 5]), [3] * 6, 'foot')
    defs['excalmatoryPoint'] = effect_def(1, 10, 16, lambda cv, k, a: (
        cv.box(0, 0, 10, 16, 0xFFFFFFFF, 0xFF000000), glyph(cv, '!', 2, 2 - (k == 1), 2, 0xFFE02020)), [4, 4, 4])

    sd = SpriteDef()                            # number: "press 5" prompt over the refill station
    anim(sd, 0, 'key5', centred(14, 16, lambda cv, k: (
        cv.box(0, 0, 14, 16, 0xFFFFFFFF if k == 0 else 0xFFB0D0FF, 0xFF000000),
        glyph(cv, '5', 4, 3, 2, 0xFF202020))), [6, 6])
    defs['number'] = sd

    sd = SpriteDef()                            # nums: the "continue?" count down, 9 to 0
    sd.set_action(0, [sd.frame(('n', 9 - k), lambda k=k: centred(40, 56, digit_image(str(9 - k), 10, 0xFFFFFFFF,
                                                                                     40, 56))(0), 15)
                      for k in range(10)])
    defs['nums'] = sd
    assert sorted(defs) == sorted(NAMES), set(NAMES) ^ set(defs)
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
    for name, scheme in sorted(TILESETS.items()):
        written.append(write('scene/' + name, pak(tile_images(scheme))))
    for i in range(len(LEVELS)):
        grid, objs = level_objects(i)
        written.append(write('scene/map%d.bin' % i, map_bytes(grid, objs)))
    written.append(write('ui.pak', pak(ui_images())))
    for name, sd in sorted(build_sprites().items()):
        written.append(write('sprite/%s.pak' % name, pak(sd.images)))
        written.append(write('sprite/%s.bin' % name, sd.bin()))
    print('%d files in %s' % (len(written), os.path.normpath(OUT)))


if __name__ == '__main__':
    main()
