#!/usr/bin/env python3
"""Makes plain placeholder resources for every R.* name the code uses: layouts with the views the
code looks up (of the types it casts to), small solid drawables, strings from the names. Layouts listed
in build/hand_layouts.txt and existing drawables are kept; values/gen_*.xml are rewritten each run,
skipping names defined in other values files."""
import os, re, glob, hashlib, struct, zlib, collections

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = ROOT + '/src/main/res'
SRC_DIRS = [ROOT + '/src/main/java', ROOT + '/stubs/src']

files = []
for d in SRC_DIRS:
    for dp, dn, fn in os.walk(d):
        for f in fn:
            if f.endswith('.java') and 'RecordMessageActivity$' not in f and not re.search(r'NoteActivity\.\d\.java$', f):
                files.append(os.path.join(dp, f))

ANDROID_SIMPLE = set('''View ViewStub SurfaceView TextureView TextView EditText Button ImageView ImageButton ListView GridView
LinearLayout RelativeLayout FrameLayout ScrollView HorizontalScrollView CheckBox RadioButton RadioGroup ProgressBar SeekBar
RatingBar Switch ToggleButton Spinner WebView VideoView TableLayout TableRow ExpandableListView AutoCompleteTextView
CheckedTextView Chronometer DatePicker TimePicker NumberPicker TextClock ViewFlipper ViewSwitcher ImageSwitcher TextSwitcher
GridLayout AbsoluteLayout CalendarView SearchView Toolbar Space MultiAutoCompleteTextView QuickContactBadge ViewAnimator
StackView AdapterViewFlipper'''.split())
ABSTRACT = {'ViewGroup': 'FrameLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView', 'CompoundButton': 'CheckBox',
            'AbsSeekBar': 'SeekBar', 'AbsSpinner': 'Spinner', 'Checkable': 'View', 'ViewParent': 'View'}

layouts = collections.OrderedDict()   # name -> OrderedDict(id -> type)
all_ids = set(); refs = collections.defaultdict(set)
string_args = {}

def resolve(t, text, pkg):
    t = re.sub(r'<.*>', '', t).strip()
    if t in ABSTRACT: return ABSTRACT[t]
    if t in ANDROID_SIMPLE: return t
    if '.' in t and t[0].islower(): return t
    m = re.search(r'import\s+([\w.]+)\.' + re.escape(t) + r'\s*;', text)
    fq = None
    if m: fq = m.group(1) + '.' + t
    else:
        for d in SRC_DIRS:
            if os.path.exists(os.path.join(d, pkg.replace('.', '/'), t + '.java')): fq = pkg + '.' + t
    if not fq: return 'View'
    if fq.startswith('android.widget.') or fq.startswith('android.view.') or fq.startswith('android.webkit.'):
        s = fq.rsplit('.', 1)[1]
        return ABSTRACT.get(s, s if s in ANDROID_SIMPLE else 'View')
    for d in SRC_DIRS:
        p = os.path.join(d, fq.replace('.', '/') + '.java')
        if os.path.exists(p):
            body = open(p, encoding='utf-8', errors='ignore').read()
            if re.search(r'\b(interface|abstract\s+class)\s+' + t + r'\b', body): return 'View'
    return fq

cast_re = re.compile(r'\(\s*([A-Z][\w.]*(?:<[^()]*>)?)\s*\)\s*\(?\s*[\w.\[\]()]*?\b(?:findViewById|getView|findView)\s*\(\s*R\.id\.(\w+)\s*\)')
decl_re = re.compile(r'\b([A-Z][\w.]*(?:<[\w.,\s?]*>)?)\s+(\w+)\s*=\s*[\w.\[\]()]*?\b(?:findViewById|getView)\s*\(\s*R\.id\.(\w+)\s*\)')
assign_re = re.compile(r'(?<![\w.])(?:this\.)?(\w+)\s*=\s*[\w.\[\]()]*?\b(?:findViewById|getView)\s*\(\s*R\.id\.(\w+)\s*\)')
settext_re = re.compile(r'\.setText\s*\(\s*R\.id\.(\w+)')
setimg_re = re.compile(r'\.(?:setImageResource|setImageBitmap|setImageDrawable)\s*\(\s*R\.id\.(\w+)')

for f in files:
    text = open(f, encoding='utf-8', errors='ignore').read()
    code = re.sub(r'("(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])*\')|//[^\n]*|/\*.*?\*/', lambda m: m.group(1) or ' ' * len(m.group(0)), text, flags=re.S)
    pm = re.search(r'^\s*package\s+([\w.]+)', code, re.M); pkg = pm.group(1) if pm else ''
    for m in re.finditer(r'(?<![\w.])(?:[\w.]+\.)?R\.(\w+)\.(\w+)', code):
        if re.match(r'android\.R\.', code[m.start():m.start() + 10]): continue
        full = m.group(0)
        if m.group(2) == 'class': continue
        if full.startswith('android.R.'): continue
        refs[m.group(1)].add(m.group(2))
    for m in re.finditer(r'format\s*\(\s*[\w.()]*?getString\s*\(\s*R\.string\.(\w+)\s*\)\s*,', code):
        string_args[m.group(1)] = 1
    for m in re.finditer(r'getString\s*\(\s*R\.string\.(\w+)\s*,', code):
        string_args[m.group(1)] = max(string_args.get(m.group(1), 0), 1)
    lay_pos = [(m.start(), m.group(1)) for m in re.finditer(r'R\.layout\.(\w+)', code)]
    for n in [l for _, l in lay_pos]: layouts.setdefault(n, collections.OrderedDict())
    types = {}
    for m in cast_re.finditer(code): types.setdefault((m.start(), m.group(2)), m.group(1))
    for m in decl_re.finditer(code): types.setdefault((m.start(), m.group(3)), m.group(1))
    for m in assign_re.finditer(code):
        fm = re.search(r'\b([A-Z][\w.]*(?:<[\w.,\s?]*>)?)\s+(?:\w+\s*(?:=[^;,(]*)?,\s*)*' + re.escape(m.group(1)) + r'\s*[;,=]', code)
        if fm: types.setdefault((m.start(), m.group(2)), fm.group(1))
    for m in settext_re.finditer(code): types.setdefault((m.start(), m.group(1)), 'TextView')
    for m in setimg_re.finditer(code): types.setdefault((m.start(), m.group(1)), 'ImageView')
    for m in re.finditer(r'\.(?:add|replace)\s*\(\s*R\.id\.(\w+)\s*,', code): types[(m.start(), m.group(1))] = 'FrameLayout'
    id_pos = [(m.start(), m.group(1)) for m in re.finditer(r'R\.id\.(\w+)', code)]
    id_pos = [(p, i) for p, i in id_pos if i != 'class']
    all_ids.update(i for _, i in id_pos)
    if not lay_pos: continue
    typed = {}
    for (pos, i), t in types.items():
        typed.setdefault(pos, []).append((i, t))
    id_positions = [p for p, _ in id_pos]
    def layouts_for(pos):
        # the nearest layout before the id, with the layouts just before it that no id separates
        # (alternatives such as two setContentView branches)
        prev = [(p, l) for p, l in lay_pos if p < pos] or [lay_pos[0]]
        group = [prev[-1]]
        for p, l in reversed(prev[:-1]):
            if any(p < q < group[-1][0] for q in id_positions): break
            group.append((p, l))
        return [l for _, l in group]
    placed = set()
    for pos in sorted(typed):
        for i, t in typed[pos]:
            r = resolve(t, code, pkg)
            for lay in layouts_for(pos):
                cur = layouts[lay].get(i)
                if cur is None or cur == 'View': layouts[lay][i] = r
            placed.add(i)
    for pos, i in id_pos:
        if i in placed: continue
        for lay in layouts_for(pos):
            layouts[lay].setdefault(i, 'View')
        placed.add(i)

def words(name):
    return re.sub(r'_+', ' ', name).strip().capitalize() or name

def color_for(name):
    n = name.lower()
    table = [('transparent', '#00000000'), ('white', '#FFFFFF'), ('black', '#000000'), ('red', '#E53935'), ('blue', '#1E88E5'),
             ('green', '#43A047'), ('orange', '#FB8C00'), ('yellow', '#FDD835'), ('gray', '#9E9E9E'), ('grey', '#9E9E9E'),
             ('text', '#333333'), ('bg', '#F5F5F5'), ('background', '#F5F5F5'), ('line', '#E0E0E0'), ('divider', '#E0E0E0')]
    for k, v in table:
        if k in n: return v
    h = hashlib.md5(name.encode()).digest()
    return '#%02X%02X%02X' % (60 + h[0] % 140, 60 + h[1] % 140, 60 + h[2] % 140)

def defined_elsewhere():
    names = collections.defaultdict(set)
    for p in glob.glob(RES + '/values*/*.xml'):
        if os.path.basename(p).startswith('gen_'): continue
        for m in re.finditer(r'<(\w[\w-]*)\s+[^>]*name="([^"]+)"', open(p, encoding='utf-8').read()):
            tag = m.group(1); t = {'item': 'id', 'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(tag, tag)
            if tag == 'item':
                tm = re.search(r'type="(\w+)"', m.group(0)); t = tm.group(1) if tm else 'id'
            names[t].add(m.group(2))
    return names

os.makedirs(RES + '/values', exist_ok=True)
have = defined_elsewhere()
X = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s</resources>\n'
def esc(s): return s.replace('&', '&amp;').replace('<', '&lt;').replace("'", "\\'")

def write_values(fname, lines):
    p = RES + '/values/' + fname
    if lines: open(p, 'w').write(X % ''.join(lines))
    elif os.path.exists(p): os.remove(p)

write_values('gen_strings.xml', ['    <string name="%s">%s%s</string>\n' % (n, esc(words(n)), ' %1$s' if string_args.get(n) else '')
                                 for n in sorted(refs['string']) if n not in have['string']])
write_values('gen_colors.xml', ['    <color name="%s">%s</color>\n' % (n, color_for(n)) for n in sorted(refs['color']) if n not in have['color']])
def dimen(n):
    m = re.search(r'(\d+)', n); return (m.group(1) if m else '40') + 'dp'
write_values('gen_dimens.xml', ['    <dimen name="%s">%s</dimen>\n' % (n, dimen(n)) for n in sorted(refs['dimen']) if n not in have['dimen']])
ids = sorted(all_ids | refs['id'])
write_values('gen_ids.xml', ['    <item type="id" name="%s" />\n' % n for n in ids if n not in have['id']])

HAND = set(open(ROOT + '/build/hand_layouts.txt').read().split())
for n in sorted(refs['layout']):
    p = RES + '/layout/%s.xml' % n
    if n in HAND and os.path.exists(p): continue
    os.makedirs(RES + '/layout', exist_ok=True)
    views = layouts.get(n, {})
    body = []
    for i, t in views.items():
        attrs = 'android:id="@id/%s"\n        android:layout_width="match_parent"\n        android:layout_height="wrap_content"' % i
        if t == 'View':
            t = 'LinearLayout'  # a bare View with wrap_content would take the whole height
        simple = t.rsplit('.', 1)[-1]
        if simple in ('Button',) or simple.endswith('Button') and simple not in ('ImageButton', 'RadioButton'):
            attrs += '\n        android:text="%s"' % esc(words(i))
        elif simple in ('EditText',) or simple.endswith('EditText'):
            attrs += '\n        android:hint="%s"' % esc(words(i))
        body.append('    <%s\n        %s />\n' % (t, attrs))
    open(p, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"\n'
                       '    android:layout_width="match_parent"\n    android:layout_height="match_parent"\n    android:orientation="vertical">\n'
                       + ''.join(body) + '</LinearLayout>\n')

def png(path, rgb, size=24):
    raw = b''.join(b'\x00' + bytes(rgb) * size for _ in range(size))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

os.makedirs(RES + '/drawable', exist_ok=True)
for n in sorted(refs['drawable']):
    if glob.glob(RES + '/drawable*/%s.*' % n): continue
    c = color_for(n).lstrip('#')[-6:]
    png(RES + '/drawable/%s.png' % n, [int(c[i:i + 2], 16) for i in (0, 2, 4)])
for n in sorted(refs['mipmap']):
    if glob.glob(RES + '/mipmap*/%s.*' % n): continue
    os.makedirs(RES + '/mipmap', exist_ok=True)
    png(RES + '/mipmap/%s.png' % n, [30, 136, 229])
os.makedirs(RES + '/anim', exist_ok=True)
for n in sorted(refs['anim']):
    p = RES + '/anim/%s.xml' % n
    if os.path.exists(p): continue
    frm, to = ('1.0', '0.0') if 'out' in n or 'exit' in n or 'hide' in n or 'dismiss' in n else ('0.0', '1.0')
    open(p, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<alpha xmlns:android="http://schemas.android.com/apk/res/android"\n'
                       '    android:duration="200"\n    android:fromAlpha="%s"\n    android:toAlpha="%s" />\n' % (frm, to))
print('layouts', len(refs['layout']), 'ids', len(ids), 'drawables', len(refs['drawable']), 'strings', len(refs['string']))
print('other types:', {k: sorted(v) for k, v in refs.items() if k not in ('layout', 'id', 'drawable', 'string', 'color', 'dimen', 'anim', 'mipmap')})
