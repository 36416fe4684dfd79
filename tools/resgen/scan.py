#!/usr/bin/env python3
"""Scan the app sources for R.* references and layout/id lookups.

Writes tools/resgen/scan.json: every resource reference, and for each
findViewById-like lookup the layout it is made on (resolved from the receiver
variable) and the view type the code implies."""
import json, os, re, sys
from collections import defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
SRC = os.path.join(ROOT, 'src/main/java')

FIRST_COMMIT = '8d4796a'

import subprocess

def files():
    """The first commit's source files, read as the first commit has them: classes added since
    bring their own resources, and code moved since keeps the references it had."""
    names = subprocess.run(['git', '-C', ROOT, 'ls-tree', '-r', '--name-only', FIRST_COMMIT, 'src/main/java'],
                           capture_output=True, text=True, check=True).stdout.split()
    return sorted(os.path.join(ROOT, n) for n in names if n.endswith(('.kt', '.java')))

def read(path):
    rel = os.path.relpath(path, ROOT)
    return subprocess.run(['git', '-C', ROOT, 'show', FIRST_COMMIT + ':' + rel],
                          capture_output=True, check=True).stdout.decode('utf-8', 'replace')

def group_of(path):
    rel = os.path.relpath(path, SRC)
    d, f = os.path.split(rel)
    base = re.sub(r'(\.\d+)?\.(kt|java)$', '', f)
    return os.path.join(d, base)

def strip_comments(src):
    # keep offsets/line numbers: replace comment chars by spaces (strings kept)
    out = []
    i, n = 0, len(src)
    while i < n:
        c = src[i]
        if src.startswith('//', i):
            j = src.find('\n', i)
            j = n if j < 0 else j
            out.append(' ' * (j - i)); i = j
        elif src.startswith('/*', i):
            j = src.find('*/', i + 2)
            j = n if j < 0 else j + 2
            out.append(re.sub(r'[^\n]', ' ', src[i:j])); i = j
        elif c == '"':
            if src.startswith('"""', i):
                j = src.find('"""', i + 3); j = n if j < 0 else j + 3
            else:
                j = i + 1
                while j < n and src[j] != '"' and src[j] != '\n':
                    j += 2 if src[j] == '\\' else 1
                j += 1
            out.append(src[i:j]); i = j
        elif c == "'":
            j = i + 1
            while j < n and src[j] != "'" and src[j] != '\n':
                j += 2 if src[j] == '\\' else 1
            j += 1
            out.append(src[i:j]); i = j
        else:
            out.append(c); i += 1
    return ''.join(out)

RREF = re.compile(r'(?<![\w.])(?:(fax\.app|com\.scanlibrary)\.)?R\.(\w+)\.(\w+)')
TYPE = r'[A-Z][\w]*(?:\.[A-Z]\w*)*'
QTYPE = r'(?:[a-z]\w*\.)*' + TYPE

def line_of(src, pos):
    return src.count('\n', 0, pos) + 1

def imports(src):
    m = {}
    for im in re.finditer(r'^\s*import\s+([\w.]+)(?:\s+as\s+(\w+))?\s*;?', src, re.M):
        fq = im.group(1)
        alias = im.group(2) or fq.rsplit('.', 1)[-1]
        m[alias] = fq
    return m

def decl_types(src):
    """name -> declared type (Kotlin var/val x: T, Java T x)."""
    d = {}
    for m in re.finditer(r'\b(?:var|val)\s+(\w+)\s*:\s*(' + QTYPE + r')(?:<[^>]*>)?\??', src):
        d.setdefault(m.group(1), m.group(2))
    for m in re.finditer(r'(?:^|[;{(,]|\b(?:private|public|protected|static|final))\s*(' + QTYPE + r')(?:<[^>]*>)?\s+(\w+)\s*(?=[;=,)])', src, re.M):
        t, n = m.group(1), m.group(2)
        if t in ('return', 'new', 'else', 'case', 'throw', 'package', 'import'):
            continue
        d.setdefault(n, t)
    for m in re.finditer(r'(?:^|[;{]|\b(?:private|public|protected|static|final))\s*(' + QTYPE + r')(?:<[^>]*>)?\s+(\w+(?:\s*,\s*\w+)+)\s*;', src, re.M):
        for n in m.group(2).split(','):
            d.setdefault(n.strip(), m.group(1))
    return d

def main():
    refs = defaultdict(lambda: defaultdict(list))   # type -> name -> [file:line]
    lookups = []
    layouts_by_group = defaultdict(list)
    groups = defaultdict(list)
    for p in files():
        groups[group_of(p)].append(p)
    for g, ps in sorted(groups.items()):
        gdecl = {}
        gimp = {}
        texts = {}
        for p in ps:
            raw = read(p)
            s = strip_comments(raw)
            texts[p] = s
            gdecl.update({k: v for k, v in decl_types(s).items() if k not in gdecl})
            gimp.update(imports(s))
        # layout binding events
        events = []   # (file, pos, var, layout)
        aliases = []  # (file, pos, var, fromvar)
        for p in ps:
            s = texts[p]
            rel = os.path.relpath(p, SRC)
            for m in RREF.finditer(s):
                refs[m.group(2)][m.group(3)].append('%s:%d' % (rel, line_of(s, m.start())))
            for m in re.finditer(r'R\.layout\.(\w+)', s):
                lay = m.group(1)
                # statement start
                st = max(s.rfind('\n', 0, m.start()), 0)
                # go back across continuation lines (open parens)
                seg_start = st
                for _ in range(3):
                    prev = s.rfind('\n', 0, seg_start - 1)
                    seg = s[prev + 1:seg_start]
                    if re.search(r'[=(,]\s*$', seg) or s[seg_start:m.start()].strip().startswith(('.', 'R.', 'inflater')):
                        seg_start = prev
                    else:
                        break
                stmt = s[seg_start:m.start()]
                var = None
                mm = re.search(r'(\w+)[!?]*\s*\.\s*setContentView\s*\(\s*$', stmt)
                if mm:
                    var = mm.group(1)
                elif re.search(r'(?<![\w.])setContentView\s*\(\s*$', stmt) or re.search(r'this\.setContentView\s*\(\s*$', stmt):
                    var = 'this'
                elif re.search(r'DataBindingUtil\s*\.\s*setContentView', stmt):
                    var = 'this'
                else:
                    mm = re.search(r'(\w+)\s*(?::\s*[\w.?<>]+)?\s*=\s*[^=;]*$', stmt)
                    if mm and 'inflate' in s[mm.start():m.end()]:
                        var = mm.group(1)
                    elif re.search(r'return\s+[^;]*inflate', s[seg_start:m.end()]):
                        var = 'return'
                    elif re.search(r'setPinnedHeaderView|setDropDownViewResource', stmt):
                        var = '#other'
                    else:
                        var = '#arg'
                events.append((p, m.start(), var, lay))
                layouts_by_group[g].append(lay)
            for m in re.finditer(r'(\w+)[!?]*\s*\.\s*(?:setContentView|setView)\s*\(\s*(\w+)\s*[!]*\)', s):
                aliases.append((p, m.start(), m.group(1), m.group(2)))
            for m in re.finditer(r'(\w+)\s*=\s*(\w+)[!?]*\s*(?:\.\s*getRootView\(\)|\.rootView)?\s*[;\n]', s):
                pass
        # resolve
        def resolve(p, pos, recv, depth=0):
            if depth > 4:
                return None
            cands = [e for e in events if e[2] == recv]
            if not cands:
                al = [a for a in aliases if a[2] == recv]
                for a in sorted(al, key=lambda a: (a[0] != p, a[1] > pos, -a[1] if a[1] <= pos else a[1])):
                    r = resolve(a[0], a[1], a[3], depth + 1)
                    if r:
                        return r
                return None
            same = [e for e in cands if e[0] == p and e[1] < pos]
            if same:
                return max(same, key=lambda e: e[1])[3]
            if len({e[3] for e in cands}) == 1:
                return cands[0][3]
            samef = [e for e in cands if e[0] == p]
            if samef:
                return min(samef, key=lambda e: e[1])[3]
            return '?' + '|'.join(sorted({e[3] for e in cands}))
        for p in ps:
            s = texts[p]
            rel = os.path.relpath(p, SRC)
            fimp = imports(s)
            for m in re.finditer(r'R\.id\.(\w+)', s):
                idn = m.group(1)
                pre = s[max(0, m.start() - 200):m.start()]
                if re.search(r'android\.$', s[max(0, m.start() - 8):m.start()]):
                    continue
                fm = re.search(r'(?:(\w+)\s*[!?]*\s*\.\s*)?(findViewById|requireViewById|findItem)\s*(?:<\s*(' + QTYPE + r')(?:<[^>]*>)?\s*>)?\s*\(\s*$', pre)
                if not fm:
                    continue
                kind = fm.group(2)
                recv = fm.group(1) or ''
                typ = fm.group(3)
                post = s[m.end():m.end() + 120]
                cm = re.match(r'\s*\)\s*(?:!!)?\s*as\??\s+(' + QTYPE + r')', post)
                if cm:
                    typ = cm.group(1)
                # java cast
                jm = re.search(r'\(\s*(' + QTYPE + r')\s*\)\s*(?:\w+\s*\.\s*)?(?:findViewById|requireViewById)\s*\(\s*$', s[max(0, m.start() - 200):m.start()])
                if jm:
                    typ = jm.group(1)
                # assignment target
                ls = s.rfind('\n', 0, fm.start() + max(0, m.start() - 200)) if False else None
                line_start = s.rfind('\n', 0, m.start()) + 1
                fstart = m.start() - len(pre) + fm.start()
                head = s[line_start:fstart] if fstart >= line_start else ''
                am = re.search(r'(?:(?:val|var)\s+)?([\w.]+?)(?:\s*:\s*(' + QTYPE + r')\??)?\s*=\s*(?:\(\s*' + QTYPE + r'\s*\)\s*)?[\w!?. ]*$', head)
                target = None
                if am:
                    target = am.group(1).split('.')[-1]
                    if am.group(2) and (not typ or typ == 'View'):
                        typ = am.group(2)
                    elif not typ or typ == 'View':
                        dt = gdecl.get(target)
                        if dt and dt not in ('View',):
                            typ = dt if not typ else typ if typ != 'View' else dt
                if kind == 'findItem':
                    lookups.append(dict(id=idn, kind='menu', file=rel, line=line_of(s, m.start()), group=g))
                    continue
                if recv in ('', 'this', 'requireActivity', 'activity', 'window', 'getWindow'):
                    lay = resolve(p, m.start(), 'this') or resolve(p, m.start(), 'return')
                else:
                    lay = resolve(p, m.start(), recv)
                fq = None
                if typ:
                    base = typ.split('.')[0]
                    if '.' in typ and typ[0].islower():
                        fq = typ
                    elif base in fimp:
                        fq = fimp[base] + typ[len(base):]
                    elif base in gimp:
                        fq = gimp[base] + typ[len(base):]
                    else:
                        fq = typ
                lookups.append(dict(id=idn, kind=kind, recv=recv, type=typ, fq=fq, layout=lay,
                                    file=rel, line=line_of(s, m.start()), group=g, target=target))
    out = dict(refs={t: {n: v for n, v in sorted(d.items())} for t, d in sorted(refs.items())},
               lookups=lookups,
               layouts_by_group={g: sorted(set(v)) for g, v in layouts_by_group.items()})
    json.dump(out, open(os.path.join(ROOT, 'tools/resgen/scan.json'), 'w'), indent=1)
    print({t: len(d) for t, d in out['refs'].items()}, 'lookups', len(lookups))

main()
