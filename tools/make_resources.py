#!/usr/bin/env python3
"""Writes the game's placeholder resources under src/main/resources/.

Run by hand from the repository root:  python3 tools/make_resources.py
Standard library only. Everything is blank or minimal: one-colour PNGs of the size the code
needs, the smallest maps, sprite/AI packs and tables that load and let each level be played
to its end, and one-note MIDI files. src/main/resources/save/ is not written here.
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def out(path, data):
    full = os.path.join(ROOT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    if isinstance(data, str):
        data = data.encode('utf-8')
    with open(full, 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- images

def png(w, h, rgb=(128, 128, 128)):
    """A one-colour RGB PNG of w x h."""
    def chunk(kind, body):
        c = kind + body
        return struct.pack('>I', len(body)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)
    row = b'\0' + bytes(rgb) * w
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9))
            + chunk(b'IEND', b''))


def container(images):
    """GameCanvas.loadImages: per image a 4-byte big-endian length, then the image."""
    return b''.join(struct.pack('>I', len(i)) + i for i in images)


def images():
    # Under .txt names (Image.createImage(String)); blank PNGs, nothing encoded.
    out('/logo0.txt', png(80, 40, (255, 255, 255)))
    out('/logo.txt', png(60, 40, (200, 0, 0)))
    out('/logoCountImg.txt', png(63, 20, (90, 90, 90)))
    for i in range(15):
        out('/Dioimage/%d.png' % i, png(48, 64, (200, 160, 120)))
    for i in range(22):
        out('/npcimage/%d.png' % i, png(32, 32, (120, 160, 200)))
    for i in range(12):
        out('/cwjineng/%d.png' % i, png(16, 16, (160, 120, 200)))
    for i in range(171):
        out('/picture/%d.png' % i, png(16, 16, (220, 200, 80)))
    for i in range(5):
        out('/fm/%d.png' % i, png(32, 32, (60, 60, 120)))
    for i in range(46):
        out('/Prop/%d.png' % i, png(16, 16, (200, 120, 40)))
    # digit strips: 10 glyphs of 9 x 9 each
    out('/Prop/num/num.bin', container([png(90, 9, (255, 255, 0))] * 3))
    for i in list(range(8)) + [12]:
        out('/qt/%d.png' % i, png(16, 16, (80, 200, 80)))
    out('/qt/8.png', png(100, 30, (0, 0, 0)))          # demo title, drawn centred above y 40
    out('/qt/13.png', png(39, 16, (80, 200, 80)))
    out('/qt/menunum/menunum.bin', container([png(8, 9, (255, 255, 255))] * 10))
    for i in range(8):
        out('/npcmunimg/%d.png' % i, png(16, 16, (255, 255, 255)))
    out('/aim/tong.bin', container([png(168, 120, (40, 40, 40))]))
    out('/SpriteImage/effectimg.bin', container([png(32, 32, (255, 160, 0))]))
    out('/SpriteImage/effectimg1.png', png(37, 18, (255, 160, 0)))
    out('/SpriteImage/effectimg2.png', png(25, 21, (255, 160, 0)))
    out('/SpriteImage/CWadorn1.png', png(53, 48, (255, 160, 0)))
    out('/SpriteImage/CWadorn2.png', png(108, 40, (255, 160, 0)))


# ---------------------------------------------------------------- tile sets (Hero.imageCounts)

IMAGE_COUNTS = [[3, 7, 22, 18, 33],
                [4, 7, 10, 9, 33],
                [3, 7, 3, 25, 33],
                [4, 7, 11, 25, 33],
                [4, 7, 7, 17, 33]]
# Hero.stageTypes: tile set of layers 0..4 per level
LAYOUT = [[0, 0, 0, 0, 0]] * 6 + [[1, 0, 1, 1, 0]] * 5 + [[2, 0, 2, 2, 0]] * 5 + \
         [[3, 0, 3, 3, 0]] * 5 + [[4, 0, 4, 4, 0]] * 5 + [[2, 0, 2, 2, 0]] * 2


def tilesets():
    done = set()
    for lay in LAYOUT:
        for layer in range(5):
            s = lay[layer]
            if (layer, s) in done:
                continue
            done.add((layer, s))
            n = IMAGE_COUNTS[s][layer]
            out('/f%d%d/f%d%d.bin' % (layer, s, layer, s), container([png(16, 16, (100, 70, 40))] * n))


# ---------------------------------------------------------------- tables (Settings text syntax)

def rows(table):
    return ''.join(','.join(str(v) for v in r) + '\n' for r in table)


def blocks(cube):
    return '#\n'.join(rows(b) for b in cube)


# ---------------------------------------------------------------- sprites

NTYPES = 82          # Spritenum rows 0..81 (GameLevel actors has 82 slots)
NSTATES = 35         # states 0..34 appear in the code
NFRAMES = 24         # frames 0..23: the code sets some directly (attributes[31]), e.g. the tentacle's 14 and 23
BOSSES = (20, 21, 22, 23, 24)
ENEMIES = [t for t in range(2, 25) if t != 11]   # kinds that fight (11 is the mount)


def size(t):
    if t == 0:
        return 16, 32
    if t in BOSSES:
        return 32, 32
    if t == 11:
        return 32, 16
    return 16, 16


def spritenum_row(t):
    w, h = size(t)
    # bosses: 50, doubled on load (kinds 2-24) to 100, the least the boss bar divides by (attributes[7] / 100)
    hp = {0: 100, 20: 50, 21: 50, 22: 50, 23: 50, 24: 50}.get(t, 5)
    state = 14 if t == 1 else 0          # the tentacle waits in state 14
    pet = 100 if t in (25, 26) else 0     # [5] pet energy
    cap = 100 if t == 0 else 0            # [12] hero energy cap
    # kind, state, facing, health, 0, pet energy, 0, health cap, x, y, width, height, energy cap
    row = [t, state, 0, hp, 0, pet, 0, hp, 0, 0, w, h, cap]
    if t in ENEMIES:
        # [14] one drop roll (MapObjects.rollDrop) from dropTable row [16] = 13: entries [15] = 2,
        # bounds [17], [18]
        return row + [0, 1, 2, 13, 50, 100]
    return row if cap else row[:-1]


# AI entry suffixes per type (SpriteCache.loadSpriteAi)
AI = {}
for ids, suf in [((0, 2, 5, 37), (2, 3, 4, 5, 6)),
                 ((1, 7, 9, 28, 33, 34, 36, 38, 40, 57, 58), (2, 3, 4, 5)),
                 ((3, 20), (1, 2, 3, 4, 5)),
                 ((4, 6, 8, 14, 19, 21), (1, 2, 3, 4, 5, 6)),
                 ((10,), (1, 2, 6)),
                 ((23, 24), (2, 3, 6)),
                 ((13, 15, 16, 17, 18, 22), (1, 2, 3)),
                 ((12, 31, 35, 42, 43, 48, 49, 59, 66, 67, 69), (2, 3)),
                 ((11, 29, 32, 39, 44, 45, 46, 47, 50, 52, 53, 54, 55, 56, 60, 61, 62, 63, 64, 65,
                   68, 70, 74), (2,)),
                 ((25, 26, 71, 72, 75, 76, 77, 78, 79, 80, 81), (1, 2)),
                 ((30, 51), (2, 6))]:
    for i in ids:
        AI[i] = suf

NEVER = [-1, -1, -1, -1, -1, 2]          # transition row that never fires
# village NPCs 75..80 (building 0..5) and their x; the gate (MapObjects) takes hero x 370..422
NPCS = {75: 100, 76: 140, 77: 480, 78: 520, 79: 560, 80: 600}


def action_rows(t):
    """One block of actionRules / eventTable: {next, required state, period, chance, facing, range}."""
    if t == 0:
        # the hero leaves attacks, throws and hits through falling (5), which lands as 6 and then 0;
        # a double jump (21) falls once its vertical speed is positive (ranges row 0)
        # the throw charges in 26 until the key is let go (GameLevel key 0: 16 charged, else 7);
        # 7 swings the tentacle (8, drained to 11 by GameLevel.updateState)
        return ([[5, s, 6, 100, 2, -1] for s in (11, 12, 16, 19, 20, 30, 31)] + [[8, 7, 2, 100, 2, -1]]
                + [[5, 21, 1, 100, 2, 0]])
    if t == 1:
        # the tentacle's shots (20, 30; 21, 31 once they hit) and its swing end (11) put it away
        return [[14, s, 8, 100, 2, -1] for s in (20, 21, 30, 31)] + [[14, 11, 3, 100, 2, -1]]
    if t in BOSSES:
        # the demo moves of levels 15 and 20 (ChapterScene): the worm 23 goes 18 (under ground),
        # 8, 2, 11 (hit there: 12, ChapterScene step 3), back to 18; boss 20 goes 0/1, 10, 17
        # (lands as 2, hit there: 11), back to 1
        return [[14, 13, 10, 100, 2, -1], [14, 17, 10, 100, 2, -1]] + {
            23: [[18, 0, 1, 100, 2, -1], [8, 18, 10, 100, 2, -1], [2, 8, 20, 100, 2, -1],
                 [11, 2, 34, 100, 2, -1], [18, 11, 150, 100, 2, -1], [18, 12, 10, 100, 2, -1]],
            20: [[10, 0, 20, 100, 2, -1], [10, 1, 30, 100, 2, -1], [17, 10, 20, 100, 2, -1],
                 [1, 11, 10, 100, 2, -1]]}.get(t, [])
    if t in (25, 26):
        # pets fly after the hero (PlayerSprite state 7 follows the anchor GameLevel sets on the hero)
        return [[7, 0, 1, 100, 2, -1], [0, 13, 10, 100, 2, -1]]
    if t == 11:
        # the mount takes off (16: PlayerSprite keeps the speeds the riding keys give it) after
        # 30 ticks, once the hero has got on (GameCanvas.updateScene)
        return [[16, 0, 30, 100, 2, -1]]
    return [[0, 13, 10, 100, 2, -1]]


def ai_entry(t, n):
    if n == 1:   # rules: pets take attributes[25] = 1 (follow) while the hero exists; others never match
        if t in (25, 26):
            return rows([[1, 0, -9999, 9999, -9999, 9999, 1, 100, 0, -1, 0]])
        if t in NPCS:   # village NPCs: 0, and 2 (MapObjects: can talk) while the hero is within 18 px
            return rows([[0, 0, -9999, 9999, -9999, 9999, 1, 100, 0, -1, 0],
                         [2, 0, -18, 18, -20, 20, 1, 100, 0, -1, 0]])
        return rows([[0, 0, 1, 0, 1, 0, 1, 100, 0, -1, 0]])
    if n == 2:   # a block for every attributes[25] value 0..9
        return blocks([action_rows(t)] * 10)
    if n == 3:   # the exit turns to state 1 when the hero touches it
        if t == 0:   # StageDirector triggers: touching an enemy costs the hero 20 and throws it back (31)
            return rows([[-1, 31, -1, g, -1, 2] for g in ENEMIES])
        if t == 20:   # and the flying boss, knocked down or beaten (17, falling), lands as 2 (condition 0)
            return rows([[-1, 11, -1, 1, 2, 2], [-1, -1, -1, 1, -1, 2], [-1, 2, 0, -1, 17, 2]])
        if t == 23:   # the worm, hit while out (11), goes 12
            return rows([[-1, 12, -1, 1, 11, 2], [-1, -1, -1, 1, -1, 2]])
        if t in ENEMIES:   # BattleAi transitions: the tentacle (group 1) hits it, keeping its state
            return rows([[-1, -1, -1, 1, -1, 2]])
        return rows([[-1, 1, -1, 0, 0, 2]] if t == 69 else [NEVER])
    if n == 4:   # conditions {_, direction}: boss 20's row 0 is the ground below (3)
        return rows([[0, 3]] if t == 20 else [[0, 2]])
    if n == 5:   # mode 2: never true; boss 20's condition 0 is mode 1 (touching) on row 0
        return rows([[1, 0]] if t == 20 else [[2, 0]])
    if n == 6:   # triples {attribute, upper, lower}: the hero's row 0 is 'vertical speed 1..99'
        return rows([[27, 99, 1]] if t == 0 else [[3, 9999, 0]])


def sprite_chunks(t):
    w, h = size(t)
    return [rows([[0, 0, 0, w, h]]),             # 0 module: sheet rectangle
            blocks([[[0, 0, -h, 0]]] * NFRAMES),  # 1 frames: one part each
            blocks([[[4, 0]]]),                  # 2 animation: one step
            # 3 box slot 1 (hit box) per frame: bosses 20 and 23 reach 24 px out in front, where the
            # demos' swing lands (ChapterScene stops the hero 37 px off)
            rows([[-24 if t in (20, 23) else 0, -h, w, 0]] * NFRAMES),
            rows([[0, -h, w, 0]] * NFRAMES),     # 4 box slot 0 per frame
            rows([[0] * NSTATES]),               # 5 state -> animation
            rows([[10] * NSTATES])]              # 6 state -> tick cap


def pak(entries):
    """PakLoader: int count; per entry writeUTF name, int length, bytes."""
    b = struct.pack('>i', len(entries))
    for name, data in entries:
        if isinstance(data, str):
            data = data.encode('utf-8')
        nb = name.encode('utf-8')
        b += struct.pack('>H', len(nb)) + nb + struct.pack('>i', len(data)) + data
    return b


def sprites():
    out('/Sprite/Spritenum.txt', rows(spritenum_row(t) for t in range(NTYPES)))
    out('/Sprite/Spruteispian.txt', rows([t, 32, 32, 32, 32] for t in range(NTYPES)))
    for k, ids in ((0, range(0, 31)), (1, range(31, NTYPES))):
        out('/Sprite/sprit%d.pak' % k, pak([('/Sprite%d/Sprite%d_%d.txt' % (k, t, n), c)
                                            for t in ids for n, c in enumerate(sprite_chunks(t))]))
    out('/Sprite/spritai.pak', pak([('/SpriteAI/Enemy%d_%d.txt' % (t, n), ai_entry(t, n))
                                    for t in sorted(AI) for n in AI[t]]))
    # sheets: types 2..6 share 2, 30 and 51 share 30; ids 0..80 (no map places type 81)
    out('/SpriteImage/spriteimag.pak', pak([('/SpriteImage/%d.png' % t, png(*size(t), rgb=(0, 160, 255)))
                                           for t in range(81) if t not in (3, 4, 5, 6, 51)]))
    # effects: one frame of effectimg.bin[0], one script, seven sequences
    out('/AI/effect0.txt', rows([[0, 0, 0, 16, 16]]))
    out('/AI/effect1.txt', blocks([[[0, 2, 0, 0]]]))
    out('/AI/effect2.txt', rows([[0]] * 7))


# ---------------------------------------------------------------- maps (Hero.loadLevel)

COLS, ROWS, GROUND = 40, 14, 12          # ground tiles in row 12: their top is y 192
FLOOR = GROUND * 16
GROUND_PIC = [7, 4, 3, 15, 3]            # a floor id of each layer-3 tile set

EXIT_X = 560                             # exit (type 69) on the levels not listed
FOE = (2, 240, 0)                        # and one enemy (type 2) on the way to it
# sprite events per level: (type, x, param[, y]); the hero is added to every level
EVENTS = {
    # village: actors the stage-0 code and the story triggers (TriggerTable.areas) name
    # the fire monster of task 3 (14) stands on the upper step, where its charge hint shows
    0: [(2, 200, 0), (8, 240, 0), (12, 280, 0), (14, 928, 0, 112), (15, 360, 0), (48, 48, 0),
        (71, 16, 0)] + [(t, NPCS[t], 0) for t in (75, 76, 77, 78, 80, 79)],
    5: [(21, 480, 0)],
    9: [(11, 80, 0)],
    10: [(11, 80, 0), (22, 560, 0)],
    15: [(23, 480, 0)],
    18: [(70, 64, 0), (69, EXIT_X, 0)],          # row 70 holds the camera of stage 18
    20: [(20, 300, 0)],
    24: [(11, 80, 0)],
    25: [(11, 80, 0), (24, 560, 0)],
    26: [], 27: [],
}


def record(x, y, pic, rot, typ):
    return struct.pack('>hhbbh', x, y, pic, rot, typ)


def map_file(level):
    """Layers 0-2 scenery, 3 ground tiles, 4 decor/markers (Hero.actors), 6 sprite events
    (Hero.actorSpawns: picture = sprite type, record type = param), 7 props (Hero.propSpawns: picture = kind)."""
    s = LAYOUT[level][3]
    cols = 60 if level == 0 else COLS
    layers = [[] for _ in range(8)]
    layers[0].append(record(0, 0, 0, 0, 0))
    layers[1].append(record(0, 0, 0, 0, 0))
    layers[2].append(record(0, FLOOR, 0, 0, 0))
    for c in range(cols):                # ground
        layers[3].append(record(c * 16, FLOOR + 16, GROUND_PIC[s], 0, 0))
    if level == 0:
        # two steps past the NPCs (tops y 160 and 112, the upper one to the map's end): task 3's
        # charge hint (GameCanvas) waits for y <= 112
        for c, top in [(52, 10), (53, 10)] + [(c, 7) for c in range(54, cols)]:   # top y = 16 * top
            for r in range(top, GROUND):
                layers[3].append(record(c * 16, r * 16 + 16, GROUND_PIC[s], 0, 0))
        # markers read by MapObjects.initEffects: 8 of picture 16 (socket 0..6; socket k above
        # NPC 75 + k, its task icon centred on the NPC), then 6 of 17 (digit)
        for i in range(8):
            x = NPCS[75 + i] - 10 if i < 6 else 336 + i * 64
            layers[4].append(record(x, FLOOR, 16, 0, min(i, 6)))
        for i in range(6):
            layers[4].append(record(96 + i * 64, FLOOR, 17, 0, i))
        # two props (MapObjects.spawnProps turns them into prop types 16 and 15 on stage 0)
        layers[7].append(record(300, FLOOR, 0, 0, 0))
        layers[7].append(record(320, FLOOR, 1, 0, 0))
    else:
        layers[4].append(record(0, FLOOR, 0, 0, 0))
        # a vine four tiles high at x 128 where the tile set has one (GameLevel comboTable[0]: 20 on
        # set 0, 22 on sets 2 and 3; Hero turns pictures 20..26 of layer 4 into tileGroups)
        vine = {0: 20, 2: 22, 3: 22}.get(s)
        if vine:
            for k in range(4):
                layers[4].append(record(128, FLOOR - 16 * k, vine, 0, 0))
    x0 = 330 if level == 0 else 32
    events = [(0, x0, 0)] + EVENTS.get(level, [FOE, (69, EXIT_X, 0)])
    for t, x, p, *y in events:
        layers[6].append(record(x, y[0] if y else FLOOR, t, 0, p))
    b = struct.pack('>hhih', cols * 16, ROWS * 16, 0, len(layers))
    for l in layers:
        b += struct.pack('>h', len(l)) + b''.join(l)
    return b


def maps():
    for level in range(28):
        out('/map%d.mp' % level, map_file(level))


# ---------------------------------------------------------------- intro, tasks, dialog, text lists

JOBS = ['大厨', '魔术师', '图鉴师', '宠物师', '训练师', '村长']
# tasks whose completion the code ties to a level: task -> level to clear (DialogScreen taskUnlocks)
CLEAR = {4: 1, 17: 5, 24: 10, 35: 15, 44: 20, 60: 25}
NTASKS = 64                              # ids 0..63, a linear chain


# the village tutorial, handed in at the trainer: what accepting each task prepares (DialogScreen)
# completes it. 0 and 1: the props mapObjects.sprites[0] and [1] (items 16 and 15); 2 and 3: kill
# actors 2 and 14 (1xx, counted at their death in MapObjects).
TUTORIAL = {0: 16, 1: 15, 2: 102, 3: 114}
# talk tasks: an NPC has a line for them in MapObjects (5 pet skills, 12 the nut badge, 15 fire,
# 27 the chef's drink), each with a code the hint pointer in GameCanvas knows (275, 278, 279)
TALK = {5: 78, 12: 75, 15: 79, 27: 75}
# the other tasks take these in turn: {code: amount}: 3 kills of type 2, item 1 held, play the card
# game, fire level 2, win the card game, the pet's skill, a tenth of the monster book
OTHER = [(102, 3), (1, 1), (500, 1), (401, 2), (501, 1), (400, 1), (600, 10)]
GOALS = {102: '消灭{}只怪物。', 114: '用大火球消灭火焰怪。', 1: '持有道具1。', 15: '拾取道具15。',
         16: '拾取道具16。', 500: '玩1次小游戏。', 401: '火焰升到{}级。', 501: '赢1次小游戏。',
         400: '宠物学会新技能。', 600: '图鉴收集率达到{}%。'}


def task_condition(t):
    """(code, amount): 300 + L clear level L; 275..279 talk to NPC 75..79."""
    if t in TUTORIAL:
        return TUTORIAL[t], 1
    if t in CLEAR:
        return 300 + CLEAR[t], 1
    if t in TALK:
        return 200 + TALK[t], 1
    return OTHER[t % len(OTHER)]


def task_goal(t):
    code, amount = task_condition(t)
    if 300 <= code < 400:
        return '通过第%d关。' % (code - 300)
    if 200 <= code < 300:
        return '与%s对话。' % JOBS[code - 275]
    return GOALS[code].format(amount)


def texts():
    # intro animation: one module, one frame, five one-step sequences, one particle
    out('/fmdata/FmModule.txt', rows([[0, 0, 0, 16, 16]]))
    out('/fmdata/FmFrame.txt', blocks([[[0, 80, -120, 0]]]))
    out('/fmdata/FmAction.txt', blocks([[[20, 0]]] * 5))
    out('/fmdata/FmSpirdFrame.txt', blocks([[[4, 80, -60, 0]]]))
    out('/fmdata/FmSpirdAct.txt', blocks([[[0, 0]]]))
    # tasks: block 0 amounts, 1 reward amounts, 2 condition codes, 3 reward codes (item 0)
    out('/uiTxt/ZMissionData.txt', blocks([[[task_condition(t)[1]] for t in range(NTASKS)], [[1]] * NTASKS,
                                           [[task_condition(t)[0]] for t in range(NTASKS)],
                                           [[0]] * NTASKS]))
    # PlayerData: per task {npc, place}: tasks 0-3 are the trainer's (npc 4, handed in at building 4,
    # MapObjects sends the player to him until task 3 is done); the rest the village chief's (npc 5)
    out('/uiTxt/ZMissionNpc.txt', rows([[4, 4]] * 4 + [[5, -1]] * (NTASKS - 4)))
    out('/read/missionname.txt', ''.join('任务%d\n' % t for t in range(NTASKS)))
    out('/read/missionstu.txt', ''.join(task_goal(t) + '\n' for t in range(NTASKS)))
    # dialog groups 0..16: two lines each; portrait ids per line, no second portrait
    out('/read/diostr.txt', '你好。|我们走吧。\n' * 17)
    out('/uiTxt/DioT.txt', rows([[0, 1]] * 17))
    out('/uiTxt/DioBQ.txt', rows([[-1, -1]] * 17))
    out('/read/daojuname.txt', ''.join('道具%d\n' % i for i in range(46)))
    out('/read/daojustu.txt', '一件道具。\n' * 46)
    out('/read/loadstr.txt', '按5键攻击。\n载入中……\n')
    out('/read/gtstr.txt', '村庄\n' + ''.join('第%d关\n' % i for i in range(1, 28)))


# ---------------------------------------------------------------- music

def midi():
    """Format 0, one track: a single quarter note, then end of track."""
    track = bytes([0x00, 0x90, 60, 64, 0x60, 0x80, 60, 0, 0x00, 0xFF, 0x2F, 0x00])
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def music():
    for i in range(6):
        out('/Music/%d.mid' % i, midi())


if __name__ == '__main__':
    images()
    tilesets()
    sprites()
    maps()
    music()
    texts()
