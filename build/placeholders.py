#!/usr/bin/env python3
"""Makes plain placeholder resources for every R.* name the code uses: layouts with the views the
code looks up (of the types it casts to), small solid drawables, strings from the names. Layouts listed
in build/hand_layouts.txt and existing drawables are kept; values/gen_*.xml are rewritten each run,
skipping names defined in other values files."""
import os, re, glob, hashlib, struct, zlib, collections, functools, colorsys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = ROOT + '/src/main/res'
SRC_DIRS = [ROOT + '/src/main/java', ROOT + '/stubs/src']
# the files pom.xml leaves out of the build (build/excludes.py) name resources, but lay out no view
EXCLUDED = re.findall(r'<exclude>(.*?)</exclude>', re.search(r'<!--EXCLUDES-->.*?<!--/EXCLUDES-->', open(ROOT + '/pom.xml').read(), re.S).group(0))
def left_out(f):
    rel = next(os.path.relpath(f, d) for d in SRC_DIRS if f.startswith(d + '/'))
    return any(rel == e or e.endswith('/**') and rel.startswith(e[:-2]) for e in EXCLUDED)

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

CONTAINERS = {'LinearLayout', 'RelativeLayout', 'FrameLayout', 'RadioGroup', 'TableLayout', 'TableRow', 'GridLayout', 'Toolbar',
              'ScrollView', 'HorizontalScrollView', 'NestedScrollView', 'ConstraintLayout', 'CoordinatorLayout', 'AppBarLayout',
              'CardView', 'CollapsingToolbarLayout'}
SINGLE = {'ScrollView', 'HorizontalScrollView', 'NestedScrollView'}
KIN = {'RadioGroup': 'LinearLayout', 'TableLayout': 'LinearLayout', 'TableRow': 'LinearLayout', 'ScrollView': 'FrameLayout',
       'HorizontalScrollView': 'FrameLayout', 'NestedScrollView': 'FrameLayout', 'CardView': 'FrameLayout'}
PARENTS = {'RelativeLayout': 'RelativeLayout', 'FrameLayout': 'FrameLayout', 'LinearLayout': 'LinearLayout',
           'ConstraintLayout': 'android.support.constraint.ConstraintLayout',
           'CoordinatorLayout': 'android.support.design.widget.CoordinatorLayout'}

layouts = collections.defaultdict(collections.OrderedDict)   # name -> OrderedDict(id -> type)
nest_of = collections.defaultdict(dict)    # layout -> {child id: group id it is looked up in}
needs = collections.defaultdict(dict)      # layout -> {id: parent class whose LayoutParams the code casts to}
clicks = collections.defaultdict(set)      # layout -> ids the code listens to for clicks
bare = collections.defaultdict(set)        # layout -> ids a class listens to for clicks and never sets a text to
joins = collections.defaultdict(set)       # layout -> ids an activity's onClick(View) handles and no code registers
texts = collections.defaultdict(dict)      # layout -> {id: a text the code searches its text for}
all_ids = set(); refs = collections.defaultdict(set)
string_args = {}
screen_layouts = set()          # layouts a screen or a fragment shows as a whole
F = collections.OrderedDict()   # path -> what the file says
classes = {}                    # fully qualified class -> path

def strip(text):
    return re.sub(r'("(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])*\')|//[^\n]*|/\*.*?\*/', lambda m: m.group(1) or ' ' * len(m.group(0)), text, flags=re.S)

for f in files:
    text = open(f, encoding='utf-8', errors='ignore').read(); code = strip(text)
    pm = re.search(r'^\s*package\s+([\w.]+)', code, re.M); pkg = pm.group(1) if pm else ''
    F[f] = dict(text=text, code=code, pkg=pkg, name=os.path.basename(f)[:-5], out=left_out(f))
    if not F[f]['out']: classes[pkg + '.' + F[f]['name']] = f

def close(code, at):
    """The position of the brace that closes the one at `at`."""
    depth = 0
    for m in re.finditer(r'[{}]', code[at:]):
        depth += 1 if m.group(0) == '{' else -1
        if depth == 0: return at + m.start()
    return len(code)

def inside(code, a, b):
    """Whether b is in the block that holds a (no brace between them closes it)."""
    depth = 0
    for c in re.findall(r'[{}]', code[a:b]):
        depth += 1 if c == '{' else -1
        if depth < 0: return False
    return True

def qualify(t, text, pkg):
    if '.' in t and t[0].islower(): return t
    m = re.search(r'import\s+([\w.]+)\.' + re.escape(t) + r'\s*;', text)
    if m: return m.group(1) + '.' + t
    if pkg + '.' + t in classes: return pkg + '.' + t
    return None

def resolve(t, text, pkg):
    t = re.sub(r'<.*>', '', t).strip()
    fq = qualify(t, text, pkg)
    if fq is None or fq.startswith(('android.widget.', 'android.view.', 'android.webkit.')):
        s = t.rsplit('.', 1)[-1]
        return ABSTRACT.get(s, s if s in ANDROID_SIMPLE else 'View')
    p = classes.get(fq)
    if p and re.search(r'\b(interface|abstract\s+class)\s+' + F[p]['name'] + r'\b', F[p]['code']): return 'View'
    return fq

@functools.lru_cache(None)
def base_of(p):
    d = F[p]; m = re.search(r'\bclass\s+' + d['name'] + r'\b[^{;]*?\bextends\s+([\w.]+)', d['code'])
    return (m.group(1), qualify(m.group(1), d['text'], d['pkg'])) if m else (None, None)

def kind(t):
    """The known container (or other platform) class a view type is or extends."""
    for _ in range(8):
        s = t.rsplit('.', 1)[-1]
        if s in CONTAINERS or s in ANDROID_SIMPLE or s == 'RecyclerView': return s
        p = classes.get(t)
        if not p: return None
        s, fq = base_of(p)
        if not s: return None
        t = fq or s
    return None

def can_hold(t):
    return t == 'View' or kind(t) in CONTAINERS

ROOMY = {'ViewPager', 'MapView', 'TextureMapView', 'SurfaceView', 'VideoView'}
def roomy(t):
    """Whether a view fills whatever room it is given (a pager, a map, a camera's or a video's surface, a
    drawing whose classes never measure it), having no size of its own to wrap."""
    for _ in range(8):
        if t == 'android.view.View' or t.rsplit('.', 1)[-1] in ROOMY: return True
        p = classes.get(t)
        if not p or re.search(r'\bvoid\s+onMeasure\s*\(', F[p]['code']): return False
        s, fq = base_of(p)
        if not s: return False
        t = fq or s
    return False

def climb(t, found, none):
    """What found(type, file) first answers (not None) for a view type's class or one of its base classes; none else."""
    for _ in range(8):
        p = classes.get(t)
        if not p: return none
        r = found(t, p)
        if r is not None: return r
        s, fq = base_of(p)
        if not s: return none
        t = fq or s
    return none

def pulls(t):
    """Whether a view is a refresh container: its class keeps the child it is inflated with as the content it pulls."""
    def found(t, p):
        m = re.search(r'\bvoid\s+onFinishInflate\s*\(\s*\)\s*\{', F[p]['code'])
        if m and re.search(r'\b\w*[cC]ontent\s*=\s*(?:getChildAt\b|child\s*;)', F[p]['code'][m.end():close(F[p]['code'], m.end() - 1)]): return True
    return climb(t, found, False)

def parts(t):
    """The ids a container's class finds inside itself, and the one among them it moves (its content)."""
    def found(t, p):
        got = re.findall(r'(\w+)\s*=\s*findViewById\s*\(\s*R\.id\.(\w+)\s*\)', F[p]['code'])
        if got and kind(t) in CONTAINERS:
            return [i for _, i in got], next((i for v, i in got if re.search(r'\b' + v + r'\s*\.\s*offsetTopAndBottom\b', F[p]['code'])), None)
    return climb(t, found, ([], None))

def grows(t):
    """Whether a list's class measures all its rows (never scrolls itself), so it is as high as they are."""
    return climb(t, lambda t, p: re.search(r'makeMeasureSpec\s*\(\s*Integer\.MAX_VALUE\s*>>\s*2\s*,\s*[\w.]*AT_MOST', F[p]['code']) and True, False)

cast_re = re.compile(r'\(\s*([A-Z][\w.]*(?:<[^()]*>)?)\s*\)\s*\(?\s*(?:[\w\[\]()]|\s*\.\s*)*?\b(?:findViewById|getView|findView)\s*\(\s*(?:[a-z][\w.]*\.)?R\.id\.(\w+)\s*\)')
generic_re = re.compile(r'<\s*([A-Z][\w.]*)\s*>\s*(?:findViewById|getView|findView)\s*\(\s*(?:[a-z][\w.]*\.)?R\.id\.(\w+)\s*\)')
decl_re = re.compile(r'\b([A-Z][\w.]*(?:<[\w.,\s?]*>)?)\s+(\w+)\s*=\s*(?:[\w\[\]()]|\s*\.\s*)*?\b(?:findViewById|getView)\s*\(\s*(?:[a-z][\w.]*\.)?R\.id\.(\w+)\s*\)')
assign_re = re.compile(r'(?<![\w.])(?:this\.|(\w+\s*\.\s*))?(\w+)\s*=\s*(?:[\w\[\]()]|\s*\.\s*)*?\b(?:findViewById|getView)\s*\(\s*(?:[a-z][\w.]*\.)?R\.id\.(\w+)\s*\)')
settext_re = re.compile(r'\.setText\s*\(\s*R\.id\.(\w+)')
setimg_re = re.compile(r'\.(?:setImageResource|setImageBitmap|setImageDrawable)\s*\(\s*R\.id\.(\w+)')
site_re = re.compile(r'\b(?:findViewById|getView|findView)\s*\(\s*(?:[a-z][\w.]*\.)?R\.id\.(\w+)\s*\)')
INFLATE = r'\binflate\s*\(\s*(?:[\w.()]+\s*,\s*)?R\.layout\.(\w+)'
window_re = re.compile(r'\.\s*setContentView\s*\(\s*(?:[^;]*?' + INFLATE[2:] + r'|R\.layout\.(\w+)|(\w+)\s*[,)])')

def before(code, pos, rx):
    """What rx matches just before pos."""
    return re.search(rx + r'$', code[max(0, pos - 160):pos])

def assigned(code, pos):
    """The variable a statement assigns, when the expression at pos is its value."""
    m = before(code, pos, r'(?:^|[^\w.])(?:\w+\s*\.\s*)*(\w+)\s*=(?!=)[^;={}]*')
    return m and m.group(1)
param_re = re.compile(r'[(,]\s*(?:final\s+)?[A-Z][\w.]*(?:<[^<>()]*>)?(?:\[\])?\s+(\w+)\s*(?=[,)])|\bfor\s*\(\s*(?:final\s+)?[\w.<>]+\s+(\w+)\s*:')

def row_types(code, params):
    """A row adapter's branches on its row's type: a function from a position to the layouts of the row types the
    code there runs for (None: every type). A type has the layouts addItemType gives it or a branch for it inflates;
    a branch is an if on the row's type (its else, or the rest of its block when it returns, runs for the other
    types) or a switch's case."""
    s = code
    def mark(s, a, b): return s[:a] + '\x01' + ' ' * (b - a - 1) + s[b:]
    def shut(at):   # the parenthesis that closes the one at `at`
        depth = 0
        for k in range(at, len(s)):
            depth += {'(': 1, ')': -1}.get(s[k], 0)
            if depth == 0: return k
        return len(s)
    def end(at):   # the end of the statement at `at` (an if with its else)
        at = len(s) - len(s[at:].lstrip())
        if s.startswith('{', at): return close(s, at)
        m = re.match(r'if\s*\(', s[at:])
        if m:
            e = end(shut(at + m.end() - 1) + 1); el = re.match(r'\s*else\b', s[e + 1:])
            return end(e + 1 + el.end()) if el else e
        return s.find(';', at)
    def enclosing(at):   # the end of the block that holds `at`
        depth = 0
        for k in range(at - 1, -1, -1):
            depth += {'}': 1, '{': -1}.get(s[k], 0)
            if depth < 0: return close(s, k)
        return len(s)
    for m in reversed(list(re.finditer(r'(?:\b(\w+)\s*\.\s*)?\b(?:getItemViewType\s*\(\s*(\w*)\s*\)|getItemType\s*\(\s*\))', code))):
        if (m.group(1) in (None, 'this', 'super') or m.group(1) in params) and (not m.group(2) or m.group(2) in params): s = mark(s, m.start(), m.end())
    for m in list(re.finditer(r'\b(\w+)\s*=\s*\x01 *;', s)):   # a variable that keeps the row's type
        for v in reversed(list(re.finditer(r'(?<![\w.])' + m.group(1) + r'\b', s[:enclosing(m.start())]))):
            if v.start() > m.end(): s = mark(s, v.start(), v.end())
    def typed(cond):   # the types a condition holds for when it is an or of comparisons of the row's type
        ks = re.findall(r'\x01 *==\s*(\w+)|(\w+)\s*==\s*\x01', cond)
        return {a or b for a, b in ks} if ks and not re.sub(r'\x01 *==\s*\w+|\w+\s*==\s*\x01 *|\|\||[()\s]', '', cond) else None
    regions = []   # (start, end, types, whether the other types)
    for m in re.finditer(r'\bif\s*\(', s):
        c = shut(m.end() - 1); cond = s[m.end():c]
        whole = typed(cond); ts = whole or next((t for p in re.split(r'&&', cond) if p.count('(') == p.count(')') for t in [typed(p)] if t), None)
        if not ts or cond.count('(') != cond.count(')'): continue
        b = end(c + 1); regions.append((c, b, ts, False))
        el = re.match(r'\s*else\b', s[b + 1:])
        if whole and el: regions.append((b, end(b + 1 + el.end()), ts, True))
        elif whole and re.search(r'\breturn\b[^;]*;\s*\}?$', s[c:b + 1]): regions.append((b, enclosing(m.start()), ts, True))
    for m in re.finditer(r'\bswitch\s*\(\s*\x01 *\)\s*\{', s):
        o = m.end() - 1; labels = [l for l in re.finditer(r'\b(?:case\s+(\w+)|default)\s*:', s[o:close(s, o)]) if inside(s, o + 1, o + l.start())
                                   and s[o + 1:o + l.start()].count('{') == s[o + 1:o + l.start()].count('}')]
        ks = set()
        for k, l in enumerate(labels):
            e = o + labels[k + 1].start() if k + 1 < len(labels) else close(s, o)
            if l.group(1): ks.add(l.group(1))
            if s[o + l.end():e].strip() and ks: regions.append((o + l.end(), e, ks, False))
            if s[o + l.end():e].strip(): ks = set()
    given = collections.defaultdict(set)
    for m in re.finditer(r'\baddItemType\s*\(\s*(\w+)\s*,\s*R\.layout\.(\w+)', s): given[m.group(1)].add(m.group(2))
    for m in re.finditer(r'R\.layout\.(\w+)', s):
        for a, b, ts, other in regions:
            if a < m.start() < b and not other: [given[k].add(m.group(1)) for k in ts]
    def at(pos):
        ts, hit = set(given), False
        for a, b, t, other in regions:
            if a < pos < b: ts &= set(given) - t if other else t; hit = True
        return set().union(*[given[k] for k in ts]) if hit and given else None
    return at

LOADS = (r'\binto\s*\(\s*(?:\(\s*\w+\s*\)\s*)?(?:\w+\s*\.\s*)*(\w+)\s*\)',   # a picture loaded into a view: Glide's into,
         r'\bdisplayImage\s*\(\s*[^,;()]*(?:\([^()]*\)[^,;()]*)*,\s*(?:\(\s*\w+\s*\)\s*)?(?:\w+\s*\.\s*)*(\w+)\s*[,)]')   # the image loader's displayImage
for f, d in list(F.items()):
    code, text, pkg = d['code'], d['text'], d['pkg']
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
    for n in [l for _, l in lay_pos]: layouts[n]
    types = {}   # position of an id's name -> the type the code gives it there
    for rx in (cast_re, generic_re): 
        for m in rx.finditer(code): types.setdefault(m.start(2), m.group(1))
    for m in decl_re.finditer(code): types.setdefault(m.start(3), m.group(1))
    weak = d['weak'] = set()   # ids typed by a holder's field declaration alone keep the untyped ones' order
    for m in assign_re.finditer(code):
        fm = re.search(r'\b([A-Z][\w.]*(?:<[\w.,\s?]*>)?)\s+(?:\w+\s*(?:=[^;,(]*)?,\s*)*' + re.escape(m.group(2)) + r'\s*[;,=]', code)
        if fm and m.start(3) not in types:
            types[m.start(3)] = fm.group(1)
            if m.group(1): weak.add(m.start(3))
    for m in settext_re.finditer(code): types.setdefault(m.start(1), 'TextView')
    for m in setimg_re.finditer(code): types.setdefault(m.start(1), 'ImageView')
    for m in re.finditer(r'\.(?:add|replace)\s*\(\s*R\.id\.(\w+)\s*,', code): types[m.start(1)] = 'FrameLayout'
    id_pos = [(m.start(1), m.group(1)) for m in re.finditer(r'R\.id\.(\w+)', code) if m.group(1) != 'class']
    all_ids.update(i for _, i in id_pos)
    if d['out']: del F[f]; continue
    id_positions = [p for p, _ in id_pos]
    def layouts_for(pos, places):
        # the nearest place before pos, with the places just before it that no id separates
        # (alternatives such as two setContentView branches)
        prev = [(p, l) for p, l in places if p < pos] or places[:1]
        if not prev: return []
        group = [prev[-1]]
        for p, l in reversed(prev[:-1]):
            if any(p < q < group[-1][0] for q in id_positions): break
            group.append((p, l))
        return [l for _, l in group]
    params = {a or b for a, b in param_re.findall(code)}
    typed_at = row_types(code, params)
    var_ids = collections.defaultdict(set); var_at = collections.defaultdict(list)
    sites = {}   # position of a looked-up id -> the receiver of the lookup (None: the class itself)
    for m in site_re.finditer(code):
        r = before(code, m.start(), r'(\w+|[)\]])\s*\.\s*(?:<\s*[A-Z][\w.]*\s*>\s*)?')
        sites[m.start(1)] = r and r.group(1)
        v = re.match(r'\s*\)?\s*;', code[m.end():]) and assigned(code, m.start())
        if v: var_ids[v].add(m.group(1)); var_at[v].append((m.start(), m.group(1)))
    binds = collections.defaultdict(list)
    for m in re.finditer(INFLATE, code):
        v = assigned(code, m.start())
        if v: binds[v].append((m.start(), m.group(1)))
    for m in window_re.finditer(code):   # a window or dialog holds the layout it is given, or the view inflated from one
        r = before(code, m.start(), r'(\w+)\s*')
        given = m.group(1) or m.group(2) or max([pl for pl in binds.get(m.group(3), ()) if pl[0] < m.start()], default=(0, None))[1]
        if r and r.group(1) not in ('this', 'super') and given: binds[r.group(1)].append((m.start(), given))
    # a holder class's lookups stand in the layout of the view it is made with
    decl = [(c, c.end(), close(code, c.end() - 1)) for c in re.finditer(r'\bclass\s+(\w+)[^{;]*\{', code)]
    def scope(at): return max([(a, b) for _, a, b in decl if a < at < b], default=(0, len(code)))
    def home(name, at):   # where a class or method declared at `at` is seen: its class's body (a constructor: its class's)
        s = scope(at); c = [c for c, a, _ in decl if a == s[0]]
        return scope(c[0].start()) if c and c[0].group(1) == name else s
    def reaches(name, at, q, places):   # whether a use at q reaches the one at `at` of the places declaring the name (the innermost seen)
        return max([(home(name, p), p) for p in places if home(name, p)[0] <= q < home(name, p)[1]], default=(0, at))[1] == at
    held = []; holders = {}
    for m, _, _ in decl:
        made = []
        for n in re.finditer(r'\bnew\s+' + m.group(1) + r'\s*\(\s*(?:(\w+)\s*[,)]|[^;]*?\binflate\s*\(\s*(?:[\w.()]+\s*,\s*)?R\.layout\.(\w+))', code):
            if not reaches(m.group(1), m.start(), n.start(), [c.start() for c, _, _ in decl if c.group(1) == m.group(1)]): continue
            near = [pl for pl in binds.get(n.group(1), ()) if pl[0] < n.start()] or binds.get(n.group(1), [])
            made += [n.group(2)] if n.group(2) else [max(near)[1]] if near else []
        if made: held.append((m.end(), close(code, m.end() - 1), made)); holders[m.group(1)] = held[-1]
    # a method's lookups in a view it is handed stand in the layout inflated into that view just before a call, in its block
    handed = []; methods = list(re.finditer(r'\b(\w+)\s*\(([^()]*)\)\s*\{', code))
    for m in methods:
        ps = re.findall(r'(\w+)\s*(?:,|$)', m.group(2))
        for c in re.finditer(r'(?<![\w.])' + m.group(1) + r'\s*\(([^()]*)\)\s*;', code):
            if not reaches(m.group(1), m.start(), c.start(), [o.start() for o in methods if o.group(1) == m.group(1)]): continue
            args = [a.strip() for a in c.group(1).split(',')]
            for p, a in zip(ps, args) if len(ps) == len(args) else ():
                near = max([pl for pl in binds.get(a, ()) if pl[0] < c.start() and inside(code, pl[0], c.start())], default=None)
                if near: handed.append((m.end(), close(code, m.end() - 1), p, near[1]))
    stubs = {}
    for m in re.finditer(r'\.\s*inflate\s*\(\s*\)', code):
        r = before(code, m.start(), r'(?:^|[^\w.])(\w+)\s*=\s*(?:\(\s*\w+\s*\)\s*)?(\w+)\s*')
        if r and len(var_ids[r.group(2)]) == 1: stubs[r.group(1)] = next(iter(var_ids[r.group(2)]))
    for m in re.finditer(r'\bView\s+onCreateView\s*\([^)]*\)[^{;]*\{', code):
        screen_layouts.update(re.findall(r'R\.layout\.(\w+)', code[m.end():close(code, m.end() - 1)]))
    d['own'] = re.findall(r'(?<![\w.])(?:(?:this|super)\s*\.\s*)?setContentView\s*\(\s*R\.layout\.(\w+)', code) + \
        re.findall(r'\blayoutResID\s*=\s*R\.layout\.(\w+)', code)
    # the ids a class-level onClick(View) switch handles; the layout's android:onClick joins those no code registers
    handled = set()
    for m in re.finditer(r'public\s+void\s+onClick\s*\(\s*(?:final\s+)?View\s+\w+\s*\)\s*\{', code):
        if code[:m.start()].count('{') - code[:m.start()].count('}') != 1: continue
        handled |= set(re.findall(r'(?:\bcase\s+|==\s*)R\.id\.(\w+)|R\.id\.(\w+)\s*==', code[m.end():close(code, m.end() - 1)]))
    # a tappable text the class never sets a text to: an id it listens to, through a variable it never writes
    wrote = set(re.findall(r'(\w+)\s*\.\s*(?:setText|setHint)\s*\(', code))
    direct = set(settext_re.findall(code)) | set(re.findall(r'R\.id\.(\w+)\s*\)\s*\)?\s*\.\s*(?:setText|setHint)\s*\(', code))
    # a variable's text goes to the views it was given before, in the block that holds it (else to any it is given)
    d['written'] = direct | {i for m in re.finditer(r'(\w+)\s*\.\s*(?:setText|setHint)\s*\(', code) for i in
                             {i for p, i in var_at[m.group(1)] if len(var_ids[m.group(1)]) > 1 and p < m.start() and inside(code, p, m.start())} or var_ids.get(m.group(1), ())}
    d['clicked'] = set(re.findall(r'R\.id\.(\w+)\s*\)\s*\)?\s*\.\s*setOnClickListener', code)); d['heard'] = set()
    d['bare'] = d['clicked'] - d['written']
    for m in re.finditer(r'\.\s*setOnClickListener\s*\(', code):
        r = before(code, m.start(), r'(?:^|[^\w.]|\)\s*\.\s*)(?:\w+\s*\.\s*)*(\w+)\s*')
        if r and r.group(1) not in params: d['clicked'] |= var_ids.get(r.group(1), set()); d['heard'].add(r.group(1))
        if r and r.group(1) not in params and r.group(1) not in wrote: d['bare'] |= var_ids.get(r.group(1), set()) - direct
    # a row the code listens to as a whole: a view inflated before it in the same block, or a holder's view (its
    # itemView, or the field its constructor keeps it in)
    d['rows'] = set()
    for m in re.finditer(r'\.\s*setOnClickListener\s*\(', code):
        r = before(code, m.start(), r'(?:^|[^\w.])(?:(\w+)\s*\.\s*)?(\w+)\s*')
        h, v = r.groups() if r else (None, None)
        near = max([pl for pl in binds.get(v, ()) if pl[0] < m.start()], default=None)
        if not h and near and inside(code, near[0], m.start()): d['rows'].add(near[1])
        if h:   # a holder's field: the holder class its variable is declared as
            hm = re.findall(r'(?<![\w.])([A-Z]\w*)(?:<[^<>]*>)?\s+' + re.escape(h) + r'\s*[=;,)]', code[:m.start()])
            hc = holders.get(hm[-1]) if hm else None
        else:   # inside a holder class
            hc = max([x for x in held if x[0] < m.start() < x[1]], default=None)
        if hc:
            body = code[hc[0]:hc[1]]; sp = re.search(r'\bsuper\s*\(\s*(\w+)\s*\)', body)
            keeps = set() if re.search(r'\bitemView\s*=', body) else {'itemView'}
            if sp: keeps |= {sp.group(1)} | set(re.findall(r'(\w+)\s*=\s*' + sp.group(1) + r'\s*;', body))
            if v in keeps: d['rows'].update(hc[2])
    d['handled'] = handled = {a or b for a, b in handled} if d['own'] else set()
    d['lp'] = []
    imp = re.search(r'import\s+[\w.]*?(\w+)\.LayoutParams\s*;', code)
    for m in re.finditer(r'\(\s*(?:[\w.]*?(\w+)\.)?LayoutParams\s*\)\s*(?:\w+\s*\.\s*)*(\w+)\s*\.\s*getLayoutParams', code):
        d['lp'].append((m.group(1) or (imp.group(1) if imp else ''), m.group(2)))
    lpvars = {assigned(code, m.start()): m.group(1) for m in re.finditer(r'\bnew\s+(?:[\w.]*?(\w+)\.)?LayoutParams\s*\(', code)}
    for m in re.finditer(r'\.\s*setLayoutParams\s*\(\s*(?:new\s+(?:[\w.]*?(\w+)\.)?LayoutParams\s*\(|(\w+)\s*\))', code):
        p, r = m.group(1) or lpvars.get(m.group(2)), before(code, m.start(), r'(?:^|[^\w.]|this\.)(\w+)\s*')
        if p and r: d['lp'].append((p, r.group(1)))
    d['lp'] = [(PARENTS[p], v) for p, v in d['lp'] if p in PARENTS and v not in params]
    d['var_ids'] = var_ids; d['holders'] = {c: h[2] for c, h in holders.items() if [x.group(1) for x, _, _ in decl].count(c) == 1}
    # the views the code loads a picture into (Glide's into, the image loader's displayImage, a bitmap, a URI or an avatar)
    d['loaded'] = {v for rx in LOADS for v in re.findall(rx, code)} | \
        set(re.findall(r'(\w+)\s*\.\s*(?:setImageBitmap|setImageURI|setAvatar\w*)\s*\(', code))
    # the image loader's options the code builds: where, into which variable, whether with a rounded or oval displayer
    d['opts'] = [(m.start(), assigned(code, m.start()), bool(re.search(r'\.\s*displayer\s*\(\s*new\s+[\w.]*?(?:Rounded|Oval)BitmapDisplayer\d*\b',
                 m.group(0)))) for m in re.finditer(r'\bnew\s+[\w.]*?DisplayImageOptions\s*\.\s*Builder\b[^;]*', code)]
    # the methods it declares: name, parameters (none where one is not a plain typed name), where the body opens
    d['defs'] = [(h.group(1), [p.group(1) for p in ps] if all(ps) else [], h.end() - 1) for h in re.finditer(r'\b(\w+)\s*\(([^()]*)\)\s*\{', code)
                 for ps in [[re.fullmatch(r'\s*(?:final\s+)?[\w.<>\[\]]+\s+(\w+)\s*', p) for p in h.group(2).split(',')]]]
    # a container the code adds views to lays them one under another, unless it spaces them side by side (a weight
    # on no width, or a margin at their side); one it empties in the block that inflates its layout holds the
    # layout's views that the class leaves alone there (the rows it is emptied of)
    d['adds'] = [(m.group(1), bool(re.search(r'LayoutParams\s*\(\s*0\s*,', m.group(2)) or any(re.search(
        r'\b' + n + r'\s*(?:\.\s*(?:right|left)Margin\s*=|=\s*new\s+[\w.]*LayoutParams\s*\(\s*0\s*,)', code) for n in re.findall(r'\w+', m.group(2)))))
        for m in re.finditer(r'(\w+)\s*\.\s*addView\s*\(([^;]*)\)\s*;', code)]
    d['emptied'] = []
    for m in re.finditer(r'(\w+)\s*\.\s*removeAllViews\s*\(\s*\)', code):
        for s in site_re.finditer(code[:m.start()]):
            r = sites.get(s.start(1))
            if r in binds and assigned(code, s.start()) == m.group(1) and inside(code, s.start(), m.start()):
                d['emptied'] += [(s.group(1), l) for p, l in binds[r] if p < s.start() and inside(code, p, s.start())]
    d['texts'] = []   # a text the code searches in holds what it searches for
    for m in re.finditer(r'(\w+)\s*\.\s*getText\s*\(\s*\)\s*\.\s*toString\s*\(\s*\)\s*;', code):
        sv = assigned(code, m.start())
        for lit in re.findall(r'\b' + re.escape(sv or '-') + r'\s*\.\s*(?:indexOf|contains|startsWith|endsWith)\s*\(\s*"([^"]+)"', code):
            d['texts'] += [(i, lit) for i in var_ids.get(m.group(1), ())]
    # each id occurrence: where its view stands
    d['events'] = []
    for pos, i in id_pos:
        t = types.get(pos)
        here = layouts_for(pos, lay_pos)
        if pos in sites:
            r = sites[pos]
            h = max([x for x in held if x[0] < pos < x[1]], default=None)
            if r in (None, 'this', 'super'): ev = ('bare', here)
            elif r in binds and not (h and all(not h[0] < p < h[1] for p, _ in binds[r])):
                ev = ('L', layouts_for(pos, binds[r]))
            elif r in stubs: ev = ('stub', stubs[r])
            elif len(var_ids.get(r, ())) == 1 and r not in params and r not in binds: ev = ('nest', next(iter(var_ids[r])), here)
            elif h: ev = ('L', h[2])
            elif re.match(r'[a-z]\w*$', r) and r not in params and r not in var_ids and not re.search(r'\b[A-Z][\w.]*(?:<[^<>;]*>)?\s+' + r + r'\s*[;=,)]', code):
                ev = ('bare', here)   # a field the class inherits (a fragment's root view) holds the class's own screen
            else: ev = ('pos', here)
            got = [(a, b, l) for a, b, p, l in handed if a < pos < b and p == r]
            if ev[0] == 'L' and got and not any(a < q < b for a, b, _ in got for q, _ in binds.get(r, ())): ev = ('L', [l for _, _, l in got])
            elif ev[0] in ('L', 'pos'): ev = (ev[0], ev[1] + [l for _, _, l in got])
            if r not in (None, 'this', 'super') and re.search(r'Activity\s+' + re.escape(r) + r'\b', code): d.setdefault('helper', []).append((i, t))
        elif i in handled: ev = ('case', here)
        else: ev = ('pos', here)
        lays = typed_at(pos)   # in a branch on the row's type: the layouts of the types it runs for
        if lays is not None and ev[0] in ('L', 'pos') and set(ev[1]) & lays and set(ev[1]) - lays:
            ev = ('L' if ev[0] == 'L' else 'type', [l for l in ev[1] if l in lays])
        d['events'].append((pos, i, t and resolve(t, text, pkg), ev))

def ancestors(f):
    out = []
    while True:
        f = classes.get(base_of(f)[1] or '')
        if not f or f in out: return out
        out.append(f)

def screens(f):
    for a in [f] + ancestors(f):
        if F[a]['own']: return F[a]['own']
    return []

def call_args(code, at):
    """The arguments of the call whose parenthesis opens at `at`, each by the name it ends with (None: another end)."""
    out, depth, a = [], 0, at + 1
    for k in range(at, len(code)):
        depth += {'(': 1, '[': 1, '{': 1, ')': -1, ']': -1, '}': -1}.get(code[k], 0)
        if depth == 0 or depth == 1 and code[k] == ',':
            m = re.search(r'(\w+)\s*$', code[a:k]); out.append(m and m.group(1)); a = k + 1
        if depth == 0: return out
    return out

# the views the code displays a picture into round or oval: the image loader's, with options built with a rounded or
# oval displayer (as the variable was last built before the call, else anywhere in the class or its bases), or a
# method's that hands its parameter on to such a display (a screen's loadImageOval(url, view)); a call goes to the
# method its class or a base class declares, else to what every class that declares one so named agrees on
declared = collections.defaultdict(set)   # (a method's name, its parameter count) -> the files that declare it
for f, d in F.items():
    for name, ps, at in d['defs']: declared[(name, len(ps))].add(f)
round_at, known = collections.defaultdict(set), None   # (file, method's name, parameter count) -> the parameters it
while known != round_at:                               # displays round
    known = {k: set(v) for k, v in round_at.items()}
    for f, d in F.items():
        code, mine, d['rviews'] = d['code'], [f] + ancestors(f), set()
        for m in re.finditer(r'\b(%s)\s*\(' % '|'.join({'displayImage'} | {k[1] for k in known}), code):
            a = call_args(code, m.end() - 1); key = (m.group(1), len(a))
            if key[0] == 'displayImage':
                o = len(a) > 2 and a[2]; last = [r for p, v, r in d['opts'] if p < m.start() and v == o]
                ks = {1} if o and (last[-1] if last else any(r for g in mine for p, v, r in F[g]['opts'] if v == o)) else set()
            else:
                home = next((g for g in mine if g in declared[key]), None)
                ks = known.get((home,) + key, set()) if home else set.intersection(*[known.get((g,) + key, set()) for g in declared[key]] or [set()])
            for v in {a[k] for k in ks} - {None}:
                d['rviews'].add(v)
                for name, ps, at in d['defs']:
                    if v in ps and at < m.start() < close(code, at): round_at[(f, name, len(ps))].add(ps.index(v))

HAND = set(open(ROOT + '/build/hand_layouts.txt').read().split())
stub_layout = {}   # ViewStub id -> the layout it inflates
for n in HAND:
    p = RES + '/layout/%s.xml' % n
    if os.path.exists(p):
        for m in re.finditer(r'<ViewStub\b[^>]*>', open(p).read()):
            i, l = re.search(r'android:id="@\+?id/(\w+)"', m.group(0)), re.search(r'android:layout="@layout/(\w+)"', m.group(0))
            if i and l: stub_layout[i.group(1)] = l.group(1)
def stub_name(s): return stub_layout.get(s, 'stub_' + s)

place = collections.defaultdict(set)   # (file, id) -> layouts the file's code finds it in
def put(f, lay, i, t):
    cur = layouts[lay].get(i)
    if cur is None or cur == 'View': layouts[lay][i] = t or 'View'
    place[(f, i)].add(lay)

helpers = {d['name']: f for f, d in F.items() if d.get('helper')}
for f, d in F.items(): d['joins'] = d['handled'] - d['clicked'].union(*[F[a]['clicked'] for a in ancestors(f)])
def bare_at(f, i, ev):
    """Whether an id stands in the class's own layout: it is looked up there, or its click is handled there and the
    class looks it up in no view inflated from another layout (which alone holds it), nor hands itself as the
    listener of a row another class finds it in and listens to (item_layout: the row's click the screen takes)."""
    return ev[0] == 'bare' or ev[0] == 'case' and not any(e[1] == i and e[3][0] == 'L' for e in F[f]['events']) and not any(
        i in g['clicked'] and any(e[1] == i and e[3][0] in ('L', 'pos', 'type') for e in g['events']) and hands(F[f]['code'], g['name']) for g in F.values() if g is not F[f])
def hands(code, n):
    """Whether a class's code hands itself to class n: to its constructor, or as a listener to one of its variables."""
    return re.search(r'\bnew\s+' + n + r'\s*\([^;]*\bthis\b', code) or any(re.search(r'(?<![\w.])' + v + r'\s*\.\s*set\w*[lL]istener\s*\(\s*this\s*\)', code)
                                                                       for v in re.findall(r'\b' + n + r'(?:<[^<>;]*>)?\s+(\w+)\s*[;=,)]', code))
nests = []
for f, d in F.items():
    own, scr = d['own'], screens(f)
    screen_layouts.update(own)
    if own:
        for a in reversed(ancestors(f)):
            for pos, i, t, ev in F[a]['events']:
                if bare_at(a, i, ev): [put(a, lay, i, t) for lay in own]
    for h, hf in helpers.items():
        if hf != f and scr and re.search(r'\b(?:new\s+' + h + r'|' + h + r'\s*\.\s*\w+)\s*\(\s*(?:\w+\.)?this\b', d['code']):
            for i, t in F[hf]['helper']: [put(hf, lay, i, t) for lay in scr]
    done = set()
    for pos, i, t, ev in sorted(d['events'], key=lambda e: (e[2] is None or e[0] in d['weak'], e[0])):
        if ev[0] in ('pos', 'type') or ev[0] == 'case' and not bare_at(f, i, ev): continue
        if ev[0] in ('bare', 'case'): targets = scr or ev[1]
        elif ev[0] == 'L': targets = ev[1]
        elif ev[0] == 'stub': targets = [stub_name(ev[1])]
        else: nests.append((f, i, t, ev[1], ev[2])); done.add(i); continue
        for lay in targets: put(f, lay, i, t)
        done.add(i)
    for pos, i, t, ev in sorted(d['events'], key=lambda e: (e[2] is None or e[0] in d['weak'], e[0])):
        if ev[0] == 'type': [put(f, lay, i, t) for lay in ev[1]]; continue   # as often as the branches look it up
        if ev[0] != 'pos' or i in done: continue
        for lay in ev[1]: put(f, lay, i, t)
        done.add(i)
for f, c, t, g, here in nests:
    for lay in sorted(place[(f, g)]) or here:
        put(f, lay, c, t)
        if lay in place[(f, g)] and c != g: nest_of[lay].setdefault(c, g)
empty_at = collections.defaultdict(dict)   # layout -> {a list's empty view: the list}
loaded = collections.defaultdict(set)      # layout -> ids the code loads a picture into
rounded = collections.defaultdict(set)     # layout -> ids the code displays a picture into round or oval
stack = collections.defaultdict(dict)     # layout -> {a container the code adds views to: whether one under another}
bound = collections.defaultdict(set)       # a variable's name -> the ids any class binds to it
for d in F.values():
    for v, ids in d['var_ids'].items(): bound[v] |= ids
hidden, showed, written = set(), collections.defaultdict(set), collections.defaultdict(set)   # ids some code hides;
hides = collections.defaultdict(set)   # layout -> ids a class hides in it
kept, pictured = collections.defaultdict(set), collections.defaultdict(set)   # layout -> ids a class hides keeping their room
                                                                              # (INVISIBLE); those a class gives a picture
def vis(f, ids, how):                                                       # layout -> ids a class shows or writes in it
    for i in ids:
        if 'hide' in how: hidden.add(i); [hides[lay].add(i) for a in [f] + ancestors(f) for lay in place[(a, i)]]
        else: [(written if 'write' in how else showed)[lay].add(i) for a in [f] + ancestors(f) for lay in place[(a, i)]]
for f, d in F.items():
    # a list's empty view stands where the list is; a group handed as one (or an 'empty' group the class
    # shows and hides) holds the class's empty text
    mine = [f] + ancestors(f)
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    toggled = {i for v in re.findall(r'(\w+)\s*\.\s*setVisibility\s*\(', d['code']) for i in ids_of(v)}
    shown = [(0, '', v) for v in re.findall(r'(\w+)\s*\.\s*setVisibility\s*\(', d['code']) if any('empty' in i.lower() for i in ids_of(v))]
    for m in list(re.finditer(r'(\w+)\s*\.\s*setEmptyView\s*\(\s*(?:this\s*\.\s*)?(\w+)\s*\)', d['code'])) + shown:
        for e in ids_of(m[2]):
            for lay in set().union(*[place[(a, e)] for a in mine]):
                for l in ids_of(m[1]):
                    if l in layouts[lay]: empty_at[lay].setdefault(e, l)
                if not can_hold(layouts[lay][e]): continue
                for t in {i for a in mine for ids in F[a]['var_ids'].values() for i in ids}:
                    if 'empty' in t.lower() and t in layouts[lay] and kind(layouts[lay][t]) == 'TextView' and t not in toggled:
                        nest_of[lay].setdefault(t, e)
    for p, v in d['lp']:
        for i in d['var_ids'].get(v, ()):
            for lay in place[(f, i)]: needs[lay].setdefault(i, p)
    for i in d['clicked'] | d['joins']:
        for lay in place[(f, i)]:
            clicks[lay].add(i)
            if i in d['bare'] or i in d['joins'] - d['written']: bare[lay].add(i)
    for i in {i for v in d['heard'] - set(d['var_ids']) for i in ids_of(v)}:   # a base class's field the screen listens to
        for lay in set(screens(f)) & set().union(*[place[(a, i)] for a in mine]): clicks[lay].add(i)
    for i in d['joins']:
        for lay in place[(f, i)] & set(d['own']): joins[lay].add(i)
    for i in {i for v in d['loaded'] for i in ids_of(v)}:
        for lay in set().union(*[place[(a, i)] for a in mine]): loaded[lay].add(i)
    for i in {i for v in d['rviews'] for i in ids_of(v)}:
        for lay in set().union(*[place[(a, i)] for a in mine]): loaded[lay].add(i); rounded[lay].add(i)
    for v, side in d['adds']:
        for i in ids_of(v):
            for lay in set().union(*[place[(a, i)] for a in mine]): stack[lay][i] = stack[lay].get(i, True) and not side
    for c, lay in d['emptied']:
        for i in layouts[lay]:
            if i != c and lay not in place[(f, i)] and can_hold(layouts[lay][c]): nest_of[lay].setdefault(i, c)
    for i, lit in d['texts']:
        for lay in place[(f, i)]: texts[lay][i] = lit
    # what the code shows and hides: setVisibility on a view bound to an id (VISIBLE shows, GONE or INVISIBLE hides,
    # any other value does both), a holder's setVisible/setGone, and a list's empty view, which the list hides
    for m in re.finditer(r'(?:R\.id\.(\w+)\s*\)\s*\)?\s*|(\w+)\s*)\.\s*setVisibility\s*\(([^;]*?)\)\s*;', d['code']):
        a = re.sub(r'^(?:\w+\.)*', '', re.sub(r'\s+', '', m.group(3)))
        how = {'VISIBLE': 'show', '0': 'show', 'GONE': 'hide', 'INVISIBLE': 'hide', '8': 'hide', '4': 'hide'}.get(a)
        vis(f, {m.group(1)} if m.group(1) else ids_of(m.group(2)) or bound.get(m.group(2), ()), {how} if how else {'show', 'hide'})
        if a in ('INVISIBLE', '4'): [kept[lay].add(i) for i in ({m.group(1)} if m.group(1) else ids_of(m.group(2))) for b in mine for lay in place[(b, i)]]
    pics = {i for v in re.findall(r'(\w+)\s*\.\s*(?:setImage\w+|setBackground\w*)\s*\(', d['code']) + list(d['loaded']) for i in ids_of(v)}
    for i in pics | set(setimg_re.findall(d['code'])) | set(re.findall(r'R\.id\.(\w+)\s*\)\s*\)?\s*\.\s*(?:setImage\w+|setBackground\w*)\s*\(', d['code'])):
        [pictured[lay].add(i) for b in mine for lay in place[(b, i)]]
    for m in re.finditer(r'\.\s*(?:setVisible|setGone)\s*\(\s*R\.id\.(\w+)\s*,\s*([^;]*?)\)\s*[;.]', d['code']):
        vis(f, {m.group(1)}, {'true': {'show'}, 'false': {'hide'}}.get(m.group(2).strip(), {'show', 'hide'}))
    for m in re.finditer(r'\.\s*setEmptyView\s*\(\s*(?:this\s*\.\s*)?(\w+)\s*\)', d['code']): vis(f, ids_of(m.group(1)), {'hide'})
    # a view the code writes a text or a picture into, in a block that does not show it, is meant shown already
    for m in re.finditer(r'(?<![\w.])(?:this\s*\.\s*)?(\w+)\s*\.\s*(?:setText|setImage\w+|setBackgroundResource)\s*\(|\b(?:displayImage|into)\s*\([^;]*?[(,]\s*(\w+)\s*\)', d['code']):
        v = m.group(1) or m.group(2); a = d['code'].rfind('{', 0, m.start())
        while a > 0 and not inside(d['code'], a, m.start()): a = d['code'].rfind('{', 0, a)
        if not re.search(r'(?<![\w.])' + v + r'\s*\.\s*setVisibility\s*\(\s*(?:View\s*\.\s*)?VISIBLE\b', d['code'][a:close(d['code'], a)]):
            vis(f, ids_of(v), {'write'})
gone = {lay: ids - hidden - written[lay] for lay, ids in showed.items()}   # a view the code only ever shows starts gone
# a view a class shows and listens to in an if's block and hides in its else's (or the other way round) shows only on
# that condition: it starts gone where a class that lays out its layout leaves it alone, or sets it only in a branch
# whose other branch leaves it alone (a failed send's mark, which a colleague's task list never looks at; a history
# row's "View more", set only in a search)
ruled, left = collections.defaultdict(set), collections.defaultdict(set)   # layout -> such views; those a class leaves
for f, d in F.items():
    code = d['code']; mine = [f] + ancestors(f)
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    sets = [(m.start(), i, m.group(3) or 'listen') for m in re.finditer(r'(?:R\.id\.(\w+)\s*\)\s*\)?\s*|(\w+)\s*)\.\s*(?:setVisibility\s*\(\s*(?:View\s*\.\s*)?(VISIBLE|GONE)\s*\)|setOn\w*Listener\s*\()', code)
            for i in ({m.group(1)} if m.group(1) else ids_of(m.group(2)))]
    pairs = []   # an if's block and its else's
    for m in re.finditer(r'\bif\s*\(', code):
        o = code.find('{', m.end()); c = close(code, o) if o > 0 and not code[m.end():o].count(';') else None
        el = c and re.match(r'\s*else\s*\{', code[c + 1:])
        if el: pairs.append(((o, c), (c + el.end(), close(code, c + el.end()))))
    def at(blk, i, how=None): return [p for p, j, h in sets if j == i and blk[0] < p < blk[1] and (h == how or not how and h != 'listen')]
    for p in pairs:
        for (x, y), i in [(p, i) for p in (p, p[::-1]) for i in {i for _, i, _ in sets}]:
            if at(x, i, 'VISIBLE') and at(x, i, 'listen') and at(y, i, 'GONE') and not at(y, i, 'listen'):
                for lay in set().union(*[place[(a, i)] for a in mine]): ruled[lay].add(i)
    for lay in set(re.findall(r'R\.layout\.(\w+)', code)):
        for i in layouts[lay]:
            if not at((0, len(code)), i) and not at((0, len(code)), i, 'listen'): left[lay].add(i)
            elif any(len(at(x, i)) == len(at((0, len(code)), i)) and not at(y, i) and not at(y, i, 'listen') for p in pairs for x, y in (p, p[::-1])): left[lay].add(i)
for lay, ids in ruled.items():
    for i in ids & left[lay] - written[lay]: gone.setdefault(lay, set()).add(i)
# a view a class hands to another class's method that shows the view it is handed (a recorder's or player's bar, shown
# when it records or plays), and that no class shows itself, starts gone
showing = collections.defaultdict(set)   # class -> (a method, the place of the parameter it shows)
for g, d in F.items():
    for m in re.finditer(r'\b(\w+)\s*\(((?:\s*(?:final\s+)?[\w.]+\s+\w+\s*,?)*)\)\s*\{', d['code']):
        body = d['code'][m.end():close(d['code'], m.end() - 1)]
        for k, p in enumerate(re.findall(r'(\w+)\s*(?:,|$)', m.group(2).strip())):
            if re.search(r'(?<![\w.])' + p + r'\s*\.\s*setVisibility\s*\(\s*(?:View\s*\.\s*)?VISIBLE\s*\)', body):
                showing[d['pkg'] + '.' + d['name']].add((m.group(1), k))
named = {n for s in showing.values() for n, _ in s}
for f, d in F.items():
    mine = [f] + ancestors(f)
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    for m in re.finditer(r'(?<![\w.])(\w+)\s*\.\s*(\w+)\s*\(([^()]*)', d['code']):
        if m.group(2) not in named: continue
        t = re.search(r'\b([A-Z][\w.]*)\s+' + m.group(1) + r'\s*[;=]', d['code'])
        g = t and qualify(t.group(1), d['text'], d['pkg'])
        for k, a in enumerate(m.group(3).split(',')):
            if g != d['pkg'] + '.' + d['name'] and (m.group(2), k) in showing.get(g, ()):
                for i in ids_of(a.strip()):
                    for lay in set().union(*[place[(b, i)] for b in mine]):
                        if i not in showed[lay] | written[lay]: gone.setdefault(lay, set()).add(i)
wheels = collections.defaultdict(set)   # layout -> date and time pickers whose number fields the code keeps from focus (spinners)
for f, d in F.items():
    for v in re.findall(r'(\w+)\s*\.\s*setDescendantFocusability\s*\([^;]*\bFOCUS_BLOCK_DESCENDANTS\b', d['code']):
        for i in d['var_ids'].get(v, ()): [wheels[lay].add(i) for lay in place[(f, i)]]
platform = collections.defaultdict(set)   # layout -> ids a class finds in a view it inflates from it under the platform's names
for f, d in F.items():
    for pos, i, t, ev in d['events']:
        if ev[0] == 'L' and d['code'].endswith('android.R.id.', 0, pos): [platform[lay].add(i) for lay in ev[1]]
columns = collections.defaultdict(dict)   # layout -> {a grid: its column count}
def opener(code, at):
    """The position of the brace that opens the block holding `at`."""
    depth = 0
    for m in re.finditer(r'[{}]', code[:at][::-1]):
        depth += 1 if m.group(0) == '}' else -1
        if depth < 0: return at - 1 - m.start()
    return 0
for f, d in F.items():   # a view the code shows where it finds it not shown and hides a list, and hides where it
    mine = [f] + ancestors(f)   # shows the list, stands in the list's place: it starts gone while the list shows
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    sets = collections.defaultdict(dict)   # a block -> {a variable: VISIBLE or GONE}
    for m in re.finditer(r'(\w+)\s*\.\s*setVisibility\s*\(\s*(?:View\s*\.\s*)?(VISIBLE|GONE)\s*\)', d['code']):
        sets[opener(d['code'], m.start())][m.group(1)] = m.group(2)
    for b, x, l in {(b, x, l) for b, s in sets.items() for x in s for l in s if s[x] == 'VISIBLE' and s[l] == 'GONE'}:
        if before(d['code'], b, r'\bif\s*\([^{};]*\b' + x + r'\s*\.\s*getVisibility\s*\(\s*\)\s*!=\s*(?:View\s*\.\s*)?VISIBLE\s*\)\s*') \
                and any(s.get(x) == 'GONE' and s.get(l) == 'VISIBLE' for s in sets.values()):
            for i, j in [(i, j) for i in ids_of(x) for j in ids_of(l)]:
                for lay in set().union(*[place[(a, i)] for a in mine]):
                    if kind(layouts[lay].get(j, '')) in ('ListView', 'GridView', 'ExpandableListView', 'RecyclerView'): gone.setdefault(lay, set()).add(i)
for f, d in F.items():
    mine = [f] + ancestors(f)
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    def laid(v): return [(lay, i) for i in ids_of(v) for lay in set().union(*[place[(a, i)] for a in mine]) if i in layouts[lay]]
    # a grid has the columns its adapter's arithmetic (position % 2 in its getView) says, or its name (Gv3_2: three
    # across, two down, when its adapter shows at most six), or the word the code calls it by (九宫格, three by three),
    # or, where its adapter counts a fixed number of cells (count=7) and reverses them (count-1-position), one row of them
    for m in re.finditer(r'(\w+)\s*\.\s*setAdapter\s*\(\s*(?:new\s+(\w+)\s*\(|(\w+)\s*\))', d['code']):
        made = re.search(r'\b' + (m.group(3) or '-') + r'\s*=\s*new\s+(\w+)\s*\(', d['code'][:m.start()])
        ad = m.group(2) or (made.group(1) if made else '-')
        own = re.search(r'\bclass\s+' + ad + r'\b[^{;]*\{', d['code'])
        p = None if own else classes.get(qualify(ad, d['text'], d['pkg']) or '')
        body = d['code'][own.end():close(d['code'], own.end() - 1)] if own else F[p]['code'] if p else ''
        gv = re.search(r'\bgetView\s*\(\s*(?:final\s+)?int\s+(\w+)[^{;]*\{', body)
        arith = gv and re.search(r'\b' + gv.group(1) + r'\s*%\s*(\d+)', body[gv.end():close(body, gv.end() - 1)])
        cap = re.search(r'\bgetCount\s*\(\s*\)\s*\{[^{}]*(?:\{[^{}]*\}[^{}]*)*?\breturn\s+(\d+)\s*;', body)
        fixed = re.search(r'\bgetCount\s*\(\s*\)\s*\{\s*return\s+(\w+)\s*;', body)
        row = fixed and re.search(r'\b' + fixed.group(1) + r'\s*-\s*1\s*-\s*\w+', body) and {n for t, n in re.findall(r'(\bint\s+)?\b' + fixed.group(1) + r'\s*=\s*(\d+)\s*;', body) if not t}
        for lay, i in laid(m.group(1)):
            if kind(layouts[lay][i]) != 'GridView': continue
            shape = re.search(r'(\d)_(\d)$', i)
            if arith: columns[lay][i] = int(arith.group(1))
            elif shape and cap and int(shape.group(1)) * int(shape.group(2)) == int(cap.group(1)): columns[lay][i] = int(shape.group(1))
            elif '九宫格' in d['text'][max(0, m.start() - 300):m.start()]: columns[lay][i] = 3
            elif row and len(row) == 1: columns[lay][i] = int(min(row))
    # a pager stands in the group that the code shows in the block that gives it its pages, with the containers
    # that block adds views to (its dots)
    for m in re.finditer(r'(\w+)\s*\.\s*setVisibility\s*\(\s*View\s*\.\s*VISIBLE\s*\)', d['code']):
        block = d['code'][m.end():close(d['code'], opener(d['code'], m.start()))]
        for lay, g in laid(m.group(1)):
            level = lambda at: inside(block, 0, at) and block[:at].count('{') == block[:at].count('}')
            pagers = [i for a in re.finditer(r'(\w+)\s*\.\s*setAdapter\s*\(', block) if level(a.start()) for l, i in laid(a.group(1)) if l == lay and roomy(layouts[lay][i])]
            if not pagers or not can_hold(layouts[lay][g]): continue
            dots = [i for v in re.findall(r'(\w+)\s*\.\s*addView\s*\(', block) for l, i in laid(v) if l == lay and can_hold(layouts[lay][i])]
            for i in pagers + dots:
                if i != g: nest_of[lay].setdefault(i, g)
# a row the code shows and hides, or listens to, and that holds nothing looked up, holds the views of that row
# which the class never shows or hides on their own, handles the clicks of or governs in a method where it governs
# the row: those named by the row's stem (nicknamelay: nickname, attentionLl: attentionTv, mobilelay:
# mobilecallbtn), those given a value that names it (phonenum.setText(usermobilestr)), and the controls whose
# click's work names it and no other such row (calllay's call() dials usermobilestr; btn_agree's
# agreeOrRefuseRequest(int status) by ll_status); a longer stem is the nearer one (usermobilestr: mobile, not user)
ROW_STEM = re.compile(r'^(?:ll|rl|fl|lay|layout)_|(?:_(?:ll|rl|fl|lay|layout)|lay|layout|Lay|Layout|Ll|Rl|Fl)$')
VIEW_STEM = re.compile(r'^(?:tv|iv|btn|et|img|txt)_|(?:_(?:tv|iv|btn|et|img|txt)|Tv|Iv|Btn|Et|Img|Txt|txt|btn|img)$')
held_by = collections.defaultdict(dict)   # layout -> {view: (rank, the row's stem, the row's place, the row)}
own_way = collections.defaultdict(set)   # layout -> the views a class finds in it and shows or hides
for f, d in F.items():
    for v in re.findall(r'(\w+)\s*\.\s*setVisibility\s*\(', d['code']):
        for a in [f] + ancestors(f):
            for i in F[a]['var_ids'].get(v, ()): [own_way[lay].add(i) for lay in place[(f, i)]]
    for i in re.findall(r'R\.id\.(\w+)\s*\)\s*\)?\s*\.\s*setVisibility\s*\(', d['code']): [own_way[lay].add(i) for lay in place[(f, i)]]
for f, d in F.items():
    code = d['code']; mine = [f] + ancestors(f)
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    blocks = [(m.end() - 1, close(code, m.end() - 1)) for m in re.finditer(r'\b(\w+)\s*\([^;{}()]*\)\s*(?:throws\s+[\w.,\s]+)?\{', code)
              if m.group(1) not in ('if', 'for', 'while', 'switch', 'catch', 'synchronized')]
    defs = {m.group(1): (m.start(), close(code, m.end() - 1)) for m in re.finditer(r'\b(?:void|[A-Z][\w.<>\[\]]*|int|boolean|long|String)\s+(\w+)\s*\([^;{}()]*\)\s*(?:throws\s+[\w.,\s]+)?\{', code)}
    acts = [(m.start(), i, m.group(2), m.end()) for m in re.finditer(r'(\w+)\s*\.\s*(set\w+)\s*\(', code) for i in ids_of(m.group(1))]
    acts += [(m.start(), m.group(1), m.group(2), m.end()) for m in re.finditer(r'R\.id\.(\w+)\s*\)\s*\)?\s*\.\s*(set\w+)\s*\(', code)]
    toggled = {i for _, i, a, _ in acts if a == 'setVisibility'}
    seen = {v.lower() for a in mine for v, ids in F[a]['var_ids'].items() if ids} | {i.lower() for i in re.findall(r'R\.id\.(\w+)', code)}
    def values(text):   # the fields, variables and parameters a piece of code names (not views, methods or classes)
        return {w.lower() for w in re.findall(r'(?<![\w.])([a-z]\w*)\b(?!\s*\()', re.sub(r'"(?:\\.|[^"\\\n])*"', '""', text))} - seen
    def block_of(p): return min([b for b in blocks if b[0] < p < b[1]], key=lambda b: b[1] - b[0], default=None)
    cases = {}   # id -> the work a click on it does in a switch (its case, or the next case's that it falls into)
    ms = list(re.finditer(r'\bcase\s+R\.id\.(\w+)\s*:', code))
    for k, m in reversed(list(enumerate(ms))):
        end, depth = (ms[k + 1].start() if k + 1 < len(ms) else len(code)), 0
        for q in range(m.end(), end):
            depth += {'{': 1, '}': -1}.get(code[q], 0)
            if depth < 0 or code.startswith('default', q) and depth == 0: end = q; break
        body = code[m.end():end]
        cases[m.group(1)] = cases.get(ms[k + 1].group(1), '') if not body.strip() and k + 1 < len(ms) else body
    def work(i):
        text = cases.get(i, '')
        for p, j, a, e in acts:
            if j == i and a == 'setOnClickListener' and re.match(r'\s*new\b[^;{]*\{', code[e:]):
                text += code[e:close(code, code.index('{', e))]
        return text + ''.join(code[defs[n][0]:defs[n][1]] for n in set(re.findall(r'\b(\w+)\s*\(', text)) if n in defs)
    for lay in {l for (a, i), ls in place.items() if a == f for l in ls}:
        views = layouts[lay]; rows_here = {}
        for r in views:
            s = ROW_STEM.sub('', r).lower()
            if s == r.lower() or len(s) < 4 or lay not in place[(f, r)] or not can_hold(views[r]) or kind(views[r]) in SINGLE \
                    or r in nest_of[lay] or any(nest_of[lay].get(c) == r for c in views) or r in empty_at[lay].values(): continue
            gov = {block_of(p) for p, i, a, _ in acts if i == r and a in ('setVisibility', 'setOnClickListener')} - {None}
            if gov: rows_here[r] = (s, gov)
        for v in views:
            if v in rows_here or v in toggled | own_way[lay] or lay not in place[(f, v)] or v in nest_of[lay] or v in empty_at[lay]: continue
            def mine_acts(gov): return [(a, e) for p, i, a, e in acts if i == v and any(b[0] < p < b[1] for b in gov)]
            near = [r for r, (s, gov) in rows_here.items() if mine_acts(gov) or v in d['handled']]
            named = [r for r in near if kind(views[v]) not in CONTAINERS and not ROW_STEM.search(v.rstrip('0123456789')) and (v.lower() == rows_here[r][0]
                     or len(rows_here[r][0]) >= 5 and (VIEW_STEM.sub('', v).lower() == rows_here[r][0] or v.lower().startswith(rows_here[r][0])))]
            valued = [r for r in near if len(rows_here[r][0]) >= 5 and any(rows_here[r][0] in (re.findall(r'\w+', code[e:code.find(';', e)]) or [''])[-1].lower()
                                                                           for a, e in mine_acts(rows_here[r][1]) if a == 'setText')]
            w = work(v)   # a control's work that reaches no view of the screen, and does not close it
            said = set() if {x.lower() for x in re.findall(r'\w+', w)} & seen - {v.lower()} or re.search(r'\b(?:finish|setResult)\s*\(', w) else \
                {max([r for r in near if r in toggled and len(rows_here[r][0]) >= 5 and rows_here[r][0] in n], key=lambda r: len(rows_here[r][0]), default=None) for n in values(w)} - {None}
            for rank, rs in enumerate((named, valued, list(said) if len(said) == 1 else [])):
                if rs:
                    r = max(rs, key=lambda r: (len(rows_here[r][0]), -list(views).index(r)))
                    held_by[lay][v] = min(held_by[lay].get(v, (9,)), (rank, -len(rows_here[r][0]), list(views).index(r), r)); break
for lay, vs in held_by.items():
    for v, (_, _, _, r) in vs.items():
        if r not in vs: nest_of[lay].setdefault(v, r)
# a group the code shows in one branch (an if's or else's block, or a method that only such blocks call) and hides in
# another holds the views that the code fills or listens to only in the branches that show it (or in methods only they
# call), the nearest such group: each
# place the code fills, shows, hides or (in a branch) listens to the view or to what it holds lies there, and one of
# them fills or listens to it, or a click on the view works on a value a view of the group shows (a listener set up
# outside every branch ties nothing; views only shown with the group are its peers; a view handed to a helper class's
# method is filled there, a colour filter fills nothing, and what the code does to a row holder made from another
# layout is not done in this one). So rl_big_pic holds iv_big_pic,
# which the post with a picture loads; the link card's no_dynamic_content_layout the lines setNoDynamicContent
# writes; mobilelay the messagelay shown only where the mobile is, whose click texts usermobilestr (phonenum's); a
# company's color_avatar_fl in 商讯 (shown by noLogoImg) the circle and letters noLogoImg fills. A
# group the code hides in a branch holds the controls whose click drops a popup from it, with the views that click
# writes (llSelectContainer: the filter tabs)
for f, d in F.items():
    code = d['code']; mine = [f] + ancestors(f)
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    lays = {l for (a, i), ls in place.items() if a == f for l in ls}
    if not lays or 'setVisibility' not in code: continue
    pairs, st = [], []
    for m in re.finditer(r'[{}]', code):
        if m.group(0) == '{': st.append(m.start())
        elif st: pairs.append((st.pop(), m.start()))
    def is_branch(o):
        j = o - 1
        while j >= 0 and code[j].isspace(): j -= 1
        if code[max(0, j - 3):j + 1] == 'else': return True
        if code[j:j + 1] != ')': return False
        k, depth = j, 0
        while k >= 0:
            depth += {')': 1, '(': -1}.get(code[k], 0)
            if depth == 0: return bool(re.search(r'\bif\s*$', code[max(0, k - 12):k]))
            k -= 1
        return False
    branches = [b for b in pairs if is_branch(b[0])]
    def branch_of(p): return min([b for b in branches if b[0] < p < b[1]], key=lambda b: b[1] - b[0], default=None)
    defs = [(m.group(1), m.end() - 1, close(code, m.end() - 1)) for m in re.finditer(r'\b(?:void|[A-Z][\w.<>\[\]]*|int|boolean|long|String)\s+(\w+)\s*\([^;{}()]*\)\s*(?:throws\s+[\w.,\s]+)?\{', code)]
    called = {n: [c.start() for c in re.finditer(r'(?<![\w.])' + n + r'\s*\(', code) if not a - 200 < c.start() < a] for n, a, b in defs}
    sites = collections.defaultdict(list)   # id -> (position, 'show' | 'hide' | 'may' (either) | 'listen' | 'fill')
    given = {}   # position of a setText -> what it is given
    rowof = {}   # position -> the layouts of the row holder whose field the code acts on there
    def site(i, p, how):
        h = d['holders'] and before(code, p, r'(?<![\w.])(\w+)\s*\.\s*')
        ht = h and re.findall(r'(?<![\w.])([A-Z]\w*)\s+' + h.group(1) + r'\s*[=;,)]', code[:p])
        if ht and ht[-1] in d['holders']: rowof[p] = d['holders'][ht[-1]]
        sites[i].append((p, how))
    for m in re.finditer(r'(?:R\.id\.(\w+)\s*\)\s*\)?\s*|(\w+)\s*)\.\s*(set\w+)\s*\(', code):
        if m.group(3) == 'setColorFilter': continue   # a look, not what the view shows
        if m.group(3) == 'setVisibility':
            arg = re.sub(r'\s+', '', code[m.end():code.find(';', m.end())]).rstrip(')')
            how = {'VISIBLE': 'show', '0': 'show', 'GONE': 'hide', 'INVISIBLE': 'hide', '8': 'hide', '4': 'hide'}.get(re.sub(r'^(?:\w+\.)*', '', arg), 'may')
        else: how = 'listen' if re.match(r'setOn\w*Listener$', m.group(3)) else 'fill'
        if m.group(3) == 'setText': given[m.start()] = code[m.end():code.find(';', m.end())]
        for i in {m.group(1)} if m.group(1) else ids_of(m.group(2)): site(i, m.start(), how)
    for m in [m for rx in LOADS for m in re.finditer(rx, code)]:
        for i in ids_of(m.group(1)): site(i, m.start(1), 'fill')
    for m in re.finditer(r'(?<![\w.])[A-Z]\w*\s*\.\s*(?:getInstance\s*\(\s*\)\s*\.\s*)?\w+\s*\(', code):   # views a helper is handed
        depth, k = 1, m.end()
        while depth and k < len(code): depth += {'(': 1, ')': -1}.get(code[k], 0); k += 1
        for a in re.finditer(r'[^,()]+(?:\([^()]*\)[^,()]*)*', code[m.end():k - 1]):
            v = re.fullmatch(r'\s*(?:\w+\s*\.\s*)*(\w+)\s*', a.group(0))
            for i in ids_of(v.group(1)) if v else (): site(i, m.end() + a.start() + v.start(1), 'fill')
    def work(c):   # the code a click on c runs: its case, its listener's body, and the methods they call
        body = [(m.end(), m.end() + re.search(r'\bcase\b|\bbreak\s*;|\bdefault\s*:|\}|$', code[m.end():]).start())
                for m in re.finditer(r'\bcase\s+R\.id\.' + c + r'\s*:', code)]
        body += [(m.end() - 1, close(code, m.end() - 1)) for v in [v for a in mine for v, ids in F[a]['var_ids'].items() if c in ids]
                 for m in re.finditer(r'(?<![\w.])' + v + r'\s*\.\s*setOnClickListener\s*\(\s*new\b[^;{]*\{', code)]
        return [(a, b) for n, a, b in defs for x, y in body if re.search(r'(?<![\w.])' + n + r'\s*\(', code[x:y])] + body
    def shown_in(p):   # the branch, or the method that only branches call, that a show at p lies in
        return branch_of(p) or min([(a, b) for n, a, b in defs if a < p < b and called[n] and all(branch_of(c) for c in called[n])],
                                   key=lambda x: x[1] - x[0], default=None)
    every = sites
    for lay in lays:
        views = layouts[lay]
        sites = collections.defaultdict(list, {i: [(p, h) for p, h in s if lay in rowof.get(p, (lay,))] for i, s in every.items()})
        mine_here = [i for i in views if lay in place[(f, i)] and i not in empty_at[lay]]
        region = {}   # group -> the blocks where the code surely shows it (and the methods only they call)
        for g in mine_here:
            if not can_hold(views[g]) or kind(views[g]) in SINGLE: continue
            shows = [p for p, how in sites[g] if how == 'show']
            if not shows or any(not shown_in(p) for p, how in sites[g] if how in ('show', 'may')): continue
            blocks = {shown_in(p) for p in shows}
            if not any(how in ('hide', 'may') and not any(a < p < b for a, b in blocks) for p, how in sites[g]): continue
            for n, a, b in defs:
                if called[n] and all(any(x < c < y for x, y in blocks) for c in called[n]): blocks.add((a, b))
            region[g] = blocks
        def within(p, blocks): return any(a < p < b for a, b in blocks)
        def acts(v): return [(p, how) for p, how in sites[v] if how != 'listen' or branch_of(p)]
        held, last = {}, None
        while held != last:   # a view goes with what it holds: their acts too lie where the group shows
            last, tree = dict(held), dict(nest_of[lay], **held)
            def under(v, seen=()): return [v] + [x for c, g in tree.items() if g == v and c not in seen for x in under(c, seen + (v,))]
            held = {}
            for v in mine_here:
                if v in nest_of[lay]: continue
                ps = [a for x in under(v) for a in acts(x)]
                said = ' '.join(code[a:b] for a, b in work(v)) if v in clicks[lay] and any(h != 'hide' for _, h in ps) else ''
                near = [g for g, blocks in region.items() if g not in under(v) and all(within(p, blocks) for p, _ in ps) and (any(h in ('fill', 'listen') for _, h in ps)
                        or any(re.search(r'(?<![\w.])' + w + r'\b', said) for x in under(g)[1:] for p, _ in acts(x) if p in given
                               for w in re.findall(r'(?<![\w."])([a-z]\w*)\b(?!\s*\()', given[p])))]
                if near: held[v] = min(near, key=lambda g: sum(b - a for a, b in region[g]))
        for v, g in held.items(): nest_of[lay].setdefault(v, g)
        for g in mine_here:   # a popup dropped from a group the code hides in a branch
            if not can_hold(views[g]) or not any(how == 'hide' and branch_of(p) for p, how in sites[g]): continue
            gv = [v for a in mine for v, ids in F[a]['var_ids'].items() if g in ids]
            for c in mine_here:
                if c == g or c not in clicks[lay]: continue
                runs = work(c)
                if not any(re.search(r'\.\s*show(?:AsDropDown|AtLocation)\s*\(\s*(?:this\s*\.\s*)?' + v + r'\b', code[a:b]) for a, b in runs for v in gv): continue
                nest_of[lay].setdefault(c, g)
                for v in mine_here:
                    if v not in (g, c) and v not in region and any(how == 'fill' and within(p, runs) for p, how in sites[v]): nest_of[lay].setdefault(v, g)
# a row's own container: the group named as the row's item (item_layout) that the code gives the row's click and its
# data (a listener and a tag), and never shows or hides, holds the row's other views (one such group a row), so a
# finger on a row's name or avatar opens what the row opens (a new friend's row: the person it tags); so too the
# row's info group (infolay: a phone contact's, a team's or a queued file's row; dayinfolay: a calendar day's row),
# its container (an attendance rule's container_layout), its function cell (func_lay) or a work list's row (work_lay:
# a note's, a notice's, an attendance group's); and a group named as an item or info (lesson_item: a downloaded
# course's row; userinfolay: a team's or person's row when adding one) that the code tags with the row's data itself,
# not under a key (a reply's userinfolay, setTag(R.id.TAG, reply), is only its avatar and name)
own_row = collections.defaultdict(set)   # layout -> the groups a class gives a click and a tag
for f, d in F.items():
    mine = [f] + ancestors(f)
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    given = collections.defaultdict(set)
    for m in re.finditer(r'(?:R\.id\.(\w+)\s*\)\s*\)?\s*|(\w+)\s*)\.\s*(setOnClickListener|setTag)\s*\(\s*(?!null\s*\))([^,;()]*(?:\([^()]*\)[^,;()]*)*\))?', d['code']):
        for i in {m.group(1)} if m.group(1) else ids_of(m.group(2)): given[i] |= {m.group(3)} | ({'data'} if m.group(3) == 'setTag' and m.group(4) else set())
    for i in [i for i, s in given.items() if {'setOnClickListener', 'setTag'} <= s]:
        stem = ROW_STEM.sub('', i).lower()
        for lay in set().union(*[place[(a, i)] for a in mine]) - screen_layouts:
            if i in layouts[lay] and (stem in ('item', 'info', 'dayinfo', 'container', 'func', 'work') or stem.endswith(('item', 'info')) and 'data' in given[i]) and can_hold(layouts[lay][i]) and kind(layouts[lay][i]) not in SINGLE and i not in own_way[lay] | set(nest_of[lay]):
                own_row[lay].add(i)
for lay, rs in own_row.items():
    for v in [v for v in layouts[lay] if len(rs) == 1 and v not in rs and v not in nest_of[lay]]: nest_of[lay][v] = next(iter(rs))
tagged = {}   # a container's id -> the id of the view a class tags with it
for d in F.values():
    for m in re.finditer(r'R\.id\.(\w+)\s*\)\s*\.\s*setTag\s*\(\s*(\w+)\s*\)', d['code']):
        for c in d['var_ids'].get(m.group(2), ()): tagged[c] = m.group(1)
def behavior(t):
    """The CoordinatorLayout behaviour that hands a pull to a view of type t, the one its child is tagged with."""
    s = t.rsplit('.', 1)[-1]
    return next((fq for fq, p in classes.items() if re.search(r'\bextends\s+CoordinatorLayout\s*\.\s*Behavior\b', F[p]['code'])
                 and re.search(r'\(\s*' + s + r'\s*\)\s*\w+\s*\.\s*getTag\s*\(\s*\)', F[p]['code'])), None)
rows = set().union(*[d['rows'] for d in F.values()])   # row layouts the code listens to as a whole
texted = collections.defaultdict(set)   # layout -> ids a class sets a text to
for f, d in F.items():
    for i in d['written']:
        for lay in set().union(*[place[(x, i)] for x in [f] + ancestors(f)]): texted[lay].add(i)
for lay in list(layouts):
    for i, t in list(layouts[lay].items()):
        if t == 'ViewStub': layouts[stub_name(i)]
# a row's header, a view the code shows where a flag holds that it sets on the list's first row and on a row unlike
# the one before it (position == 0, else get(position - 1); or position > 0, then get(position - 1); the flag's first
# test after), stands above the row's own container, in the order the code shows the headers (a day's date over the
# day's first row, a month's over its first day; a downloaded course's 正在下载 / 已完成 over its first course)
heads = collections.defaultdict(dict)   # layout -> {a header: where the code shows it}
for f, d in F.items():
    code = d['code']; mine = [f] + ancestors(f)
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    for m in re.finditer(r'\bif\s*\(\s*(\w+)\s*(==|>)\s*0\s*\)\s*\{', code):
        a = close(code, m.end() - 1)
        if m.group(2) == '>': st, b = m.end(), a  # position > 0: the row before is read in the if's block
        else:                                     # position == 0: in its else's block
            el = re.match(r'\s*else\s*\{', code[a + 1:])
            if not el: continue
            st, b = a, close(code, a + el.end())
        if not re.search(r'\b' + m.group(1) + r'\b[^;()]*-\s*1\s*\)', code[st:b]): continue
        for v in set(re.findall(r'(?<![\w.])(\w+)\s*=(?!=)', code[m.end():b])):
            for c in list(re.finditer(r'\bif\s*\(\s*' + v + r'\s*(?:==\s*(?:1|true)\s*)?\)\s*\{', code[b:close(code, opener(code, m.start()))]))[:1]:
                o = b + c.end() - 1
                for w in re.finditer(r'(\w+)\s*\.\s*setVisibility\s*\(\s*View\s*\.\s*VISIBLE\s*\)', code[o:close(code, o)]):
                    for i in ids_of(w.group(1)):
                        for lay in set().union(*[place[(x, i)] for x in mine]) & set(own_row): heads[lay].setdefault(i, o + w.start())
for lay, hs in heads.items():
    r = next(iter(own_row[lay]))
    hs = sorted([i for i in hs if len(own_row[lay]) == 1 and nest_of[lay].get(i) == r], key=hs.get)
    for i in hs: del nest_of[lay][i]
    if hs: layouts[lay] = collections.OrderedDict((k, layouts[lay][k]) for k in sum([hs + [k] if k == r else [] if k in hs else [k] for k in layouts[lay]], []))

def words(name):
    return re.sub(r'_+', ' ', name).strip().capitalize() or name

def color_for(name):
    n = name.lower()
    table = [('transparent', '#00000000'), ('white', '#FFFFFF'), ('black', '#000000'), ('red', '#E53935'), ('blue', '#1E88E5'),
             ('green', '#43A047'), ('orange', '#FB8C00'), ('yellow', '#FDD835'), ('gray', '#9E9E9E'), ('grey', '#9E9E9E'),
             ('bg_oval', None), ('text', '#333333'), ('bg', '#F5F5F5'), ('background', '#F5F5F5'), ('line', '#E0E0E0'), ('divider', '#E0E0E0')]
    h = hashlib.md5(name.encode()).digest()
    for k, v in table:   # bg_oval_N is the circle behind a person's initials: a dark colour under white letters, its hue by N
        if k in n: return v or '#%02X%02X%02X' % tuple(round(255 * c) for c in colorsys.hls_to_rgb(int(re.sub(r'\D', '', n) or 0) % 10 / 10, 0.35, 0.6))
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
    names['color'] |= {os.path.basename(p)[:-4] for p in glob.glob(RES + '/color/*.xml')}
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

art = {}   # picture name -> the id whose word it shows
LISTS = {'ListView', 'GridView', 'ExpandableListView', 'RecyclerView'}
ADAPTER = {'ListView', 'GridView', 'ExpandableListView', 'Spinner', 'AdapterViewFlipper', 'StackView'}
SIZE = ['android:layout_width="match_parent"', 'android:layout_height="wrap_content"']

def element(tag, attrs, inner, ind):
    s = ind + '<' + tag + '\n' + '\n'.join(ind + '    ' + a for a in attrs)
    return s + (' />\n' if not inner else '>\n' + ''.join(inner) + ind + '</' + tag + '>\n')

def word(i, ind):
    return element('TextView', ['android:layout_width="wrap_content"', 'android:layout_height="wrap_content"',
                                'android:layout_gravity="center"', 'android:textColor="#212121"', 'android:text="%s"' % esc(words(i))], None, ind)

def picture(n, i, t):
    """The plain size of a picture the code loads, by its name: an avatar or an icon a small square beside its
    text, a background, a cover or a post's picture the row's width; where the name tells neither, one the code
    displays round or oval (an avatar) a small square, else None."""
    if i not in loaded[n] or not (kind(t) in ('ImageView', 'ImageButton') or re.search(r'Avatar|Image', t.rsplit('.', 1)[-1])): return None
    low, parts = i.lower(), {w.lower() for w in re.findall(r'[A-Z]?[a-z]+', i)}
    for rx, size in ((r'avatar|icon|ico|logo|portrait|touxiang', 'small'), (r'bg|background|cover|banner', 'wide'),
                     (r'head|face', 'small'), (r'pic', 'wide')):
        if re.search(rx, low): return size
    return 'small' if 'tx' in parts or i in rounded[n] else None
PICTURE = {'small': ['android:layout_width="40dp"', 'android:layout_height="40dp"'],
           'wide': ['android:layout_width="match_parent"', 'android:layout_height="150dp"', 'android:scaleType="centerCrop"']}

def fits(p, holder):
    p = p.rsplit('.', 1)[-1]
    return p == holder or KIN.get(holder) == p

backed = collections.defaultdict(set)   # layout -> the groups the code gives a picture background (a message's bubble)
tinted = []   # (layout, a text, the group the code paints a colour under it)
for f, d in F.items():
    mine = [f] + ancestors(f)
    for v in re.findall(r'(\w+)\s*\.\s*setBackgroundResource\s*\(', d['code']):
        for i in next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ()):
            for lay in set().union(*[place[(a, i)] for a in mine]): backed[lay].add(i)
    # a group the code paints a colour and finds nothing in holds the texts it colours white in the same block (a picked month)
    def ids_of(v): return next((F[a]['var_ids'][v] for a in mine if v in F[a]['var_ids']), ())
    for m in re.finditer(r'(\w+)\s*\.\s*setBackgroundColor\s*\(', d['code']):
        o = opener(d['code'], m.start())
        for t in re.finditer(r'(\w+)\s*\.\s*setTextColor\s*\([^;]*(?:\bwhite\b|\bWHITE\b)', d['code'][o:close(d['code'], o)]):
            for g, i in [(g, i) for g in ids_of(m.group(1)) for i in ids_of(t.group(1)) if opener(d['code'], o + t.start()) == o]:
                for lay in set().union(*[place[(a, g)] for a in mine]):
                    if i in layouts[lay] and can_hold(layouts[lay][g]) and g not in nest_of[lay].values(): tinted.append((lay, i, g))
for lay, i, g in tinted: nest_of[lay].setdefault(i, g)

instead = collections.defaultdict(set)   # layout -> (a group, a picture): the code shows the group in the picture's place
hiding = collections.defaultdict(set)    # layout -> (a group, a picture): the code shows the group where it hides the picture
painted = collections.defaultdict(set)   # layout -> the views the code paints with a colour avatar's circle (bg_oval_N)
for f, d in F.items():   # (a colour avatar's circle and initials), hiding the one where it shows the other
    mine, code = [f] + ancestors(f), d['code']
    alias = dict(re.findall(r'\b(\w+)\s*=\s*(?:\w+\s*\.\s*)?(\w+)\s*;', code))   # a variable set to another (iv = holder.avatar)
    for name, ps, at in d['defs']:   # a method's parameters, as its calls in the class hand them
        for m in re.finditer(r'(?<![\w.])' + name + r'\s*\(', code):
            a = call_args(code, m.end() - 1)
            if len(a) == len(ps) and not re.match(r'[^;{}]*\)\s*\{', code[m.end():]): alias.update({q: x for q, x in zip(ps, a) if x and x != q})
    def ids_of(v): return next((F[a]['var_ids'][w] for w in (v, alias.get(v)) for a in mine if w in F[a]['var_ids']), ())
    for v, r in re.findall(r'(\w+)\s*\.\s*set(?:ImageResource|BackgroundResource)\s*\(\s*([\w.]+)\s*\)', code):
        if 'bg_oval' in r or re.search(r'\b' + r + r'\s*=\s*R\.drawable\.bg_oval', code):
            for i in ids_of(v): [painted[lay].add(i) for a in mine for lay in place[(a, i)]]
    sets = collections.defaultdict(dict)   # a block -> {a variable: whether it shows it}
    for m in re.finditer(r'(\w+)\s*\.\s*setVisibility\s*\(\s*(?:View\s*\.\s*)?(VISIBLE|GONE|INVISIBLE)\s*\)', code):
        sets[opener(code, m.start())][m.group(1)] = m.group(2) == 'VISIBLE'
    for s in list(sets.values()):
        for g, p in [(g, p) for g in s for p in s if s[g] and not s[p]]:
            for i, j in [(i, j) for i in ids_of(g) for j in ids_of(p)]:
                for lay in set().union(*[place[(a, i)] for a in mine]) & set().union(*[place[(a, j)] for a in mine]):
                    (instead if any(t.get(g) is False and t.get(p) for t in sets.values()) else hiding)[lay].add((i, j))

def render(n):
    views, nest, need = layouts[n], nest_of[n], needs[n]
    def chain_ok(i):
        seen, g = {i}, nest.get(i)
        while g:
            if g in seen or g not in views or not can_hold(views[g]): return False
            seen.add(g); g = nest.get(g)
        return True
    kids = collections.defaultdict(list); top = []
    framed = lambda l: l in views and (kind(views[l]) or views[l]) in LISTS and n in screen_layouts
    for i in views: (kids[nest[i]] if i in nest and chain_ok(i) else kids[(empty_at[n][i],)] if framed(empty_at[n].get(i)) else top).append(i)
    # a row's frame, the one group the code gives a picture background and finds nothing in (a chat message's
    # bubble), holds the row's other views
    frame = [i for i in views if i in backed[n] and can_hold(views[i])]
    if n not in screen_layouts and len(frame) == 1 and frame[0] in top and not kids[frame[0]]:
        kids[frame[0]], top[:] = [i for i in top if i != frame[0]], frame
    # a colour avatar's initials (avatar_name) stand on its circle (the view the code paints bg_oval_N): in the group
    # that holds them, which the circles the code paints join where it holds none, else in the empty avatar group the
    # code shows (color_avatar), with the circle beside them, else with that circle in a frame of its size
    helds, on_circle, groups = [top] + list(kids.values()), {}, set()
    paired = {x for pair in instead[n] | hiding[n] for x in pair}
    for t in [i for i in views if 'avatar_name' in i and kind(views[i]) == 'TextView']:
        h = next((h for h in helds if t in h), [])
        g = next((x for x in views if kids.get(x) is h), None)
        c = min([c for c in h if c in painted[n] and c not in on_circle], key=lambda c: abs(h.index(c) - h.index(t)), default=None)
        if g and views[g] in ('View', 'FrameLayout') and (g in paired or c) and all(kind(views[x]) in ('ImageView', 'TextView') for x in h):
            groups.add(g)
            for x in [x for x in views if not c and x in painted[n] and x not in paired and any(x in l for l in helds)]:
                for l in helds: l[:] = [y for y in l if y != x]
                h.insert(0, x)
            continue
        e = max([e for e in h if 'avatar' in e.lower() and e in paired | showed[n] and views[e] in ('View', 'FrameLayout') and not kids.get(e)],
                default=None, key=lambda e: len(os.path.commonprefix([e, t])))
        if e: kids[e] = [x for x in (c, t) if x]; helds.append(kids[e]); groups.add(e); h[:] = [x for x in h if x not in (c, t)]
        else:   # (the one circle painted elsewhere in the layout, where none stands beside them)
            far = [x for x in views if x in painted[n] and x not in on_circle and x not in paired and not any(x in kids.get(g, ()) for g in groups | paired)]
            if c or len(far) == 1: on_circle[c or far[0]] = t; h.remove(t)
    # the group the code shows in a picture's place (a colour avatar: its circle under the initials, white on it),
    # hiding the picture, stands there (where the group stands, when the code finds them in different parents), sharing
    # a frame of the picture's size with it; a colour avatar shown in no picture's place is a small square
    inplace = {p: g for g, p in instead[n] if p in views and picture(n, p, views[p]) == 'small' and views.get(g) in ('View', 'FrameLayout')
               and kids[g] and [y for x, y in instead[n] if x == g and picture(n, y, views[y]) == 'small'] == [p]
               and any(g in held and p in held for held in [top] + list(kids.values()))}
    for g, p in sorted(instead[n] | hiding[n]):
        back = p in groups and g not in groups and (g, p) in hiding[n]   # the code hides the group where it shows the picture, and
        if back: g, p = p, g                                              # never shows it: the frame stands where the picture does
        if g in groups and g not in inplace.values() and p in views and p not in inplace and p not in on_circle and (
                kind(views[p]) in ('ImageView', 'ImageButton') or re.search(r'Avatar|Image', views[p].rsplit('.', 1)[-1])):
            inplace[p] = g
            if not back and not any(g in l and p in l for l in helds):
                for l in helds: l[:] = [x for x in l if x != p] if g not in l else [p if x == g else x for x in l if x != p]
    for held in [top] + list(kids.values()): held[:] = [i for i in held if i not in inplace.values()]
    square = groups - set(inplace.values())
    filling = {c for g in set(inplace.values()) | square for c in kids[g]} | set(on_circle.values())
    def frame(p): return PICTURE[picture(n, p, views[p]) or 'small'][:2]
    # a refresh container holds the list nearest it, which it pulls (or, with no list, the views under the title bar)
    order, pulled = list(views), {}
    for c in [c for c in views if pulls(views[c]) and not kids[c]]:
        lists = [i for i in views if (kind(views[i]) or views[i]) in LISTS and i not in pulled]
        if lists:
            pulled[min(lists, key=lambda i: abs(order.index(i) - order.index(c)))] = c
            for held in [top] + list(kids.values()):
                if c in held: held.remove(c)
        elif c in top:
            kids[c] = [i for i in top if i != c and not i.startswith(('button_title', 'text_title'))]
            top[:] = [i for i in top if i not in kids[c]]
    # a container that finds its parts inside itself holds them; its content holds, in a CoordinatorLayout, the view
    # the screen tags with it, under the behaviour that hands it a pull; that view holds what is pulled (the
    # screen's scrolling view with the rest, or its list), and the title and the top view stand above, in a root
    # that does not scroll, as the container measures its content by its own height
    pull = next((c for c in top if n in screen_layouts and parts(views[c])[1] in views and tagged.get(c) in views
                 and behavior(views[c])), None)
    above, filled, coord = [], set(), None
    if pull:
        coord = parts(views[pull])[1]   # the content, drawn over the container's other parts
        own = [i for i in parts(views[pull])[0] if i in views and i != coord] + [coord]
        tag = tagged[pull]
        above = [i for i in top if re.search(r'[tT]itle|Top', i) and i not in own + [pull, tag]]
        held = [i for i in top if i not in own + above + [pull, tag]]
        scroll = next((i for i in held if kind(views[i]) in SINGLE and not kids[i]), None)
        if scroll: kids[scroll] = [i for i in held if i != scroll]; held = [scroll]
        filled = {i for i in held if scroll or (kind(views[i]) or views[i]) in LISTS} | {coord, tag}
        kids[pull], kids[coord], kids[tag] = own, [tag], held
        top[:] = above + [pull]
    def emit(i, ind, holder, framed=False):
        if (i in inplace or i in on_circle) and not framed:
            return element('FrameLayout', frame(i), [emit(i, ind + '    ', 'FrameLayout', True), emit(inplace.get(i) or on_circle[i], ind + '    ', 'FrameLayout')], ind)
        t = views[i]
        if t == 'View': t = 'FrameLayout' if i in inplace.values() or i in square else 'LinearLayout'  # a bare View with wrap_content would take the whole height
        simple = t.rsplit('.', 1)[-1]; k = kind(t) or simple
        p = need.get(i)
        outer = [p] if p and not fits(p, holder) else []
        room = n in screen_layouts and (k in LISTS or roomy(t)) and i not in filled
        if room:   # a list on a screen has a screenful of room for its rows, however full the screen is (with its
            outer = [p or 'FrameLayout']   # empty view), and scrolls within the screen's scrolling; so has a view that fills its room
        tall = room and not grows(t)       # a list that measures all its rows is as high as they are
        ind2 = ind + '    ' * (len(outer) + (i in pulled))
        attrs = ['android:id="@%s/%s"' % ('android:id' if i in platform[n] else 'id', i)] + PICTURE.get(picture(n, i, t), SIZE[:1] + ['android:layout_height="%s"' % ('match_parent' if tall and i in pulled or i in filled else
                                                                                                          '0dp' if i == pull else 'wrap_content')])
        if i in inplace.values() or i in square: attrs[1:3] = next((frame(p) for p, g in inplace.items() if g == i), PICTURE['small'])
        if framed and picture(n, i, t) is None: attrs[1:3] = ['android:layout_width="match_parent"', 'android:layout_height="match_parent"']
        if i in filling: attrs[1:3] = ['android:layout_width="match_parent"', 'android:layout_height="match_parent"'] + (['android:gravity="center"', 'android:textColor="#FFFFFF"'] if k == 'TextView' else [])
        if i == pull: attrs.append('android:layout_weight="1"')   # the rest of the window, below what stands above it
        if i == tagged.get(pull): attrs.append('app:layout_behavior="%s"' % behavior(views[pull]))
        if n not in screen_layouts and roomy(t):   # a row, a dialog or a piece gives a view that fills its room none
            attrs[2] = 'android:layout_height="200dp"'
        if tall and k == 'GridView':   # a grid that wraps gives each row its first cell's height: on a screen it takes its room
            attrs[2] = 'android:layout_height="match_parent"'
        if tall and i in hides[n] and i not in pulled:   # a list the code hides holds its room itself, which goes with it
            attrs[2] = 'android:layout_height="800dp"'
        if i in columns[n]: attrs.append('android:numColumns="%d"' % columns[n][i])
        if i in wheels[n] and k == 'DatePicker': attrs += ['android:datePickerMode="spinner"', 'android:calendarViewShown="false"']
        if i in wheels[n] and k == 'TimePicker': attrs.append('android:timePickerMode="spinner"')
        if k in LISTS & ADAPTER and n in screen_layouts: attrs.append('android:nestedScrollingEnabled="true"')
        # a radio button or a check box shows its word where no class sets its text, but in a row beside the row's name
        box = k in ('RadioButton', 'CheckBox') and i not in texted[n] and (n in screen_layouts or not any(
            'name' in j.lower() and kind(views[j]) == 'TextView' for j in views))
        if simple in ('Button',) or simple.endswith('Button') and simple not in ('ImageButton', 'RadioButton') or box:
            attrs.append('android:text="%s"' % esc(words(i)))
        elif simple in ('EditText',) or simple.endswith('EditText'):
            attrs.append('android:hint="%s"' % esc(words(i)))
        elif i in texts[n]:
            attrs.append('android:text="%s %s"' % (esc(words(i)), esc(texts[n][i])))
        elif k == 'TextView' and i in bare[n]:   # a tappable text a class never sets a text to shows its word
            attrs.append('android:text="%s"' % esc(words(i)))
        elif simple == 'ViewStub':
            attrs.append('android:layout="@layout/%s"' % stub_name(i))
        # an image button or a clickable image shows its id as a word in a picture, and so does a pick's mark (sel, check,
        # tick) that the code hides keeping its room (INVISIBLE) and gives no picture
        if k == 'ImageButton' or k == 'ImageView' and (i in clicks[n] or i in kept[n] - pictured[n] - loaded[n] and re.search(r'sel|check|tick', i.lower())):
            art['ph_' + i.lower()] = i
            attrs.append('android:src="@drawable/ph_%s"' % i.lower())
        if i in joins[n] and k not in ADAPTER: attrs.append('android:onClick="onClick"')
        if i in gone.get(n, ()): attrs.append('android:visibility="gone"')
        inner = []
        if kids[i]:
            if k in SINGLE or pulls(t):
                inner = [element('LinearLayout', SIZE + ['android:orientation="vertical"'],
                                 [emit(c, ind2 + '        ', 'LinearLayout') for c in kids[i]], ind2 + '    ')]
            else:
                inner = [emit(c, ind2 + '    ', KIN.get(k, k)) for c in kids[i]]
                if k == 'RelativeLayout':   # a relative group stands its views one under another, each below the one
                    below, last = [], None      # before it; a shade or a mask lies over the view before it, keeping its touches
                    for c in kids[i]:
                        over = re.search(r'[sS]hade|[mM]ask', c)
                        below.append(below[-1] if over and below else last); last = last if over else c
                    inner = [e.replace('"\n', '"\n%s        android:layout_below="@id/%s"\n' % (ind2, a), 1) if a else e for a, e in zip(below, inner)]
        elif i in clicks[n] and can_hold(t) and k not in SINGLE:
            inner = [word(i, ind2 + '    ')]
        if (inner or stack[n].get(i)) and k == 'LinearLayout': attrs.append('android:orientation="vertical"')
        if i == coord:
            inner = [element('android.support.design.widget.CoordinatorLayout', SIZE[:1] + ['android:layout_height="match_parent"'],
                             [emit(c, ind2 + '        ', 'CoordinatorLayout') for c in kids[i]], ind2 + '    ')]
        s = element(t, attrs, inner, ind2)
        if i in pulled:   # in its refresh container, which takes the list's room
            s = element(views[pulled[i]], ['android:id="@id/%s"' % pulled[i]] + attrs[1:3], [s], ind2[4:])
        if outer: s = element(outer[0], SIZE[:1] + ['android:layout_height="%s"' % ('800dp' if tall and (i not in hides[n] or i in pulled) else 'wrap_content')],
                              [s] + [emit(e, ind + '    ', outer[0]) for e in kids[(i,)]], ind)
        return s
    # a screen fills the window and scrolls as a whole, so that a phone's window reaches all it holds;
    # a row, a dialog or a piece is as high as what it holds
    if pull:
        return ('<?xml version="1.0" encoding="utf-8"?>\n<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"\n'
                '    xmlns:app="http://schemas.android.com/apk/res-auto"\n    android:layout_width="match_parent"\n'
                '    android:layout_height="match_parent"\n    android:orientation="vertical">\n'
                + ''.join(emit(i, '    ', 'LinearLayout') for i in top) + '</LinearLayout>\n')
    if n in screen_layouts:
        # a screenful of room (a list's, a pager's) comes after the screen's other views, so a short list leaves them on the window
        body = sorted((emit(i, '        ', 'LinearLayout') for i in top), key=lambda s: '"800dp"' in s)
        return ('<?xml version="1.0" encoding="utf-8"?>\n<android.support.v4.widget.NestedScrollView xmlns:android="http://schemas.android.com/apk/res/android"\n'
                '    android:layout_width="match_parent"\n    android:layout_height="match_parent"\n    android:fillViewport="true">\n'
                + element('LinearLayout', SIZE + ['android:orientation="vertical"'], body, '    ') + '</android.support.v4.widget.NestedScrollView>\n')
    body = [emit(i, '    ', 'LinearLayout') for i in top]
    # a row of a small picture (with empty lines, and the group the code shows in its place: a colour avatar) is as
    # wide as the picture, so such rows stand side by side; with the group in its place, it is the picture's square (a
    # strip that first measures a cell while it is 0 px high keeps a wrap_content cell's size)
    small = [i for i in top if picture(n, i, views[i]) == 'small']
    narrow = small and all(i in small or can_hold(views[i]) and i not in clicks[n] and (not kids[i] or any((i, p) in instead[n] for p in small)) for i in top)
    size = ('40dp', '40dp') if narrow and any(i in inplace for i in top) else ('wrap_content' if narrow else 'match_parent', 'wrap_content')
    if n in rows and all(can_hold(t) and i not in clicks[n] for i, t in views.items()):
        body.append(word(n, '    '))   # a row the code listens to shows its word when nothing in it shows
    return ('<?xml version="1.0" encoding="utf-8"?>\n<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"\n'
            '    android:layout_width="%s"\n    android:layout_height="%s"\n    android:orientation="vertical">\n' % size
            + ''.join(body) + '</LinearLayout>\n')

for n in sorted(set(refs['layout']) | {l for l in layouts if l.startswith('stub_')}):
    p = RES + '/layout/%s.xml' % n
    if n in HAND and os.path.exists(p): continue
    os.makedirs(RES + '/layout', exist_ok=True)
    open(p, 'w').write(render(n))

def png(path, rgb, size=24, rows=None):
    rows = rows or [bytes(rgb) * size] * size
    raw = b''.join(b'\x00' + r for r in rows)
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', len(rows[0]) // 3, len(rows), 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

# 3x5 letters, one octal digit a row: the word on the art of an image button or a clickable image
FONT = dict(zip('ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ', '''25755 65656 34443 65556 74647 74644 34553 55755 72227 11152 55655 44447
57755 65555 25552 65644 25563 65655 34216 72222 55557 55552 55775 55255 55222 71247 75557 26227 61247 61216 55711 74616 34757 71222
75757 75716 00000'''.split()))

def word_png(path, text, scale=3, pad=6, bg=b'\xbb\xde\xfb', fg=b'\x21\x21\x21'):
    text = ''.join(c for c in text.upper() if c in FONT)
    grid = [[int(FONT[c][r], 8) >> (2 - b) & 1 if b < 3 else 0 for c in text for b in range(4)][:-1] for r in range(5)]
    w = len(grid[0]) * scale + 2 * pad
    rows = [bg * w] * pad + [bg * pad + b''.join((fg if v else bg) * scale for v in line) + bg * pad
                             for line in grid for _ in range(scale)] + [bg * w] * pad
    png(path, None, rows=rows)

for p in glob.glob(RES + '/layout/*.xml'):   # the art a hand layout names is made as the generated layouts' is
    if os.path.basename(p)[:-4] in HAND:
        for a in re.findall(r'@drawable/ph_(\w+)', open(p).read()): art.setdefault('ph_' + a, a)
os.makedirs(RES + '/drawable', exist_ok=True)
for n in sorted(art):
    if not os.path.exists(RES + '/drawable/%s.png' % n): word_png(RES + '/drawable/%s.png' % n, words(art[n]))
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
