#!/usr/bin/env python3
"""Finds the files that compile: drops every file with an error, recompiles, repeats. Writes the files
left out into pom.xml between <!--EXCLUDES--> and <!--/EXCLUDES--> (and target/excluded.txt)."""
import os, re, subprocess, sys, collections
os.chdir(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
R = 'target/generated-sources/r'
# needs `mvn generate-sources` first: the AARs' classes in target/classes, R in target/generated-sources/r
subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = ':'.join(['target/classes'] + [j for j in open('target/cp.txt').read().strip().split(':') if not j.endswith('.aar')])
always_out = lambda f: 'RecordMessageActivity$' in f
src = []
for d in ['src/main/java', 'stubs/src']:
    for dp, dn, fn in os.walk(d):
        for f in fn:
            if f.endswith('.java'): src.append(os.path.join(dp, f))
rfiles = [os.path.join(dp, f) for dp, dn, fn in os.walk(R) for f in fn if f.endswith('.java')]
excluded = set(f for f in src if always_out(f))
for rnd in range(40):
    files = [f for f in src if f not in excluded]
    open('target/fp-files.txt', 'w').write('\n'.join(files + rfiles))
    subprocess.run('rm -rf target/fp-out && mkdir -p target/fp-out', shell=True)
    p = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-source', '8', '-target', '8', '-Xmaxerrs', '1000000',
                        '-d', 'target/fp-out', '-cp', cp, '-sourcepath', 'target/empty', '@target/fp-files.txt'], capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error:', p.stdout + p.stderr, re.M))
    bad = set(os.path.relpath(b) if b.startswith('/') else b for b in bad) & set(files)
    print('round', rnd, 'files', len(files), 'bad', len(bad), flush=True)
    if p.returncode == 0 and not bad: break
    if not bad:
        print((p.stdout + p.stderr)[-3000:]); sys.exit(1)
    excluded |= bad
ex = sorted(f for f in excluded if f.startswith('src/main/java/'))
stub_ex = sorted(f for f in excluded if f.startswith('stubs/src/'))
# collapse whole folders (all .java directly in a folder and below excluded)
def all_in(d):
    return [f for f in src if f.startswith(d + '/')]
lines = []; done = set()
for f in ex:
    if f in done: continue
    d = os.path.dirname(f); best = None
    while d.startswith('src/main/java/') and d != 'src/main/java':
        members = all_in(d)
        if members and all(m in excluded for m in members): best = d
        d = os.path.dirname(d)
    if best:
        lines.append(best[len('src/main/java/'):] + '/**'); done |= set(all_in(best))
    else:
        lines.append(f[len('src/main/java/'):]); done.add(f)
for f in stub_ex:
    lines.append(f[len('stubs/src/'):])
pom = open('pom.xml').read()
block = '<!--EXCLUDES-->\n' + ''.join('            <exclude>%s</exclude>\n' % l for l in lines) + '            <!--/EXCLUDES-->'
pom = re.sub(r'<!--EXCLUDES-->.*?<!--/EXCLUDES-->', lambda m: block, pom, flags=re.S)
open('pom.xml', 'w').write(pom)
open('target/excluded.txt', 'w').write('\n'.join(sorted(excluded)))
print('excluded', len(excluded), 'of', len(src), 'lines', len(lines))
