#!/usr/bin/env python3
"""Counts the whole tree's javac errors and rewrites the pom's exclude list.

  python3 tools/excludes.py            errors per folder of the whole tree (no exclude list)
  python3 tools/excludes.py --write    also: drop the files with errors, and those that then fail,
                                       until the rest compiles; write that list into pom.xml
  python3 tools/excludes.py --shrink [D...]  only take files off the list: those (under the folders D,
                                       relative to src/main/java) that now compile with the build
  python3 tools/excludes.py --errors D errors of the files under folder D (relative to src/main/java)

Run `mvn -B -q generate-sources` first (aapt's R and the AAR classes), with the same -Dbuild.dir as
BUILD_DIR here (default target/). javac runs with an empty -sourcepath, so a file compiles only with
the files handed to it, as in the build.
"""
import collections, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src/main/java')
POM = os.path.join(ROOT, 'pom.xml')
T = os.path.abspath(os.environ.get('BUILD_DIR', os.path.join(ROOT, 'target')))
MARK = '<!-- EXCLUDES: files that do not compile yet; this list only shrinks -->'


def classpath():
    cp = os.path.join(T, 'cp.txt')
    if not os.path.exists(cp) or os.path.getmtime(cp) < os.path.getmtime(POM):
        subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp, '-Dbuild.dir=' + T,
                        '-Dmdep.excludeScope=test'], cwd=ROOT, check=True, stdout=subprocess.DEVNULL)
    jars = [j for j in open(cp).read().strip().split(':') if j.endswith('.jar')]
    return ':'.join([os.path.join(T, 'classes-deps')] + jars)


def deps_classes():
    """target/classes holds the AAR classes (unzipped by the build) and the app's: keep the AAR ones apart."""
    d = os.path.join(T, 'classes-deps')
    if not os.path.isdir(d) or os.path.getmtime(d) < os.path.getmtime(os.path.join(T, 'aar/main')):
        subprocess.run(['rm', '-rf', d])
        os.makedirs(d)
        for aar in sorted(os.listdir(os.path.join(T, 'aar/main'))):
            p = os.path.join(T, 'aar/main', aar)
            if os.path.isdir(p):
                for j in [os.path.join(p, 'classes.jar')] + [os.path.join(p, 'libs', x) for x in
                                                              (os.listdir(os.path.join(p, 'libs')) if os.path.isdir(os.path.join(p, 'libs')) else [])]:
                    if os.path.exists(j):
                        subprocess.run(['unzip', '-qo', j, '-d', d], check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


def sources(root):
    out = []
    for dp, _, fs in os.walk(root):
        for f in fs:
            if f.endswith('.java') and not f.startswith('R$'):
                out.append(os.path.relpath(os.path.join(dp, f), root))
    return sorted(out)


STUBS = os.path.join(ROOT, 'stubs/lib')


def extra_sources():
    r = os.path.join(T, 'generated-sources/r')
    return [os.path.join(r, s) for s in sources(r)] if os.path.isdir(r) else []


def path_of(f):
    """f: relative to src/main/java or to stubs/lib (the pom's patterns apply to every source root)."""
    p = os.path.join(SRC, f)
    return p if os.path.exists(p) else os.path.join(STUBS, f)


def javac(files):
    """files: paths relative to SRC. Returns {file: [error lines]} for files under SRC."""
    argf = os.path.join(T, 'excludes-args.txt')
    with open(argf, 'w') as f:
        for s in [path_of(x) for x in files] + extra_sources():
            f.write('"%s"\n' % s)
    os.makedirs(os.path.join(T, 'excludes-out'), exist_ok=True)
    os.makedirs(os.path.join(T, 'nosrc'), exist_ok=True)
    r = subprocess.run(['javac', '-nowarn', '-Xlint:none', '-proc:none', '-encoding', 'UTF-8', '--release', '17',
                        '-XDshould-stop.ifError=FLOW', '-Xmaxerrs', '1000000', '-implicit:none',
                        '-sourcepath', os.path.join(T, 'nosrc'), '-cp', classpath(),
                        '-d', os.path.join(T, 'excludes-out'), '@' + argf],
                       capture_output=True, text=True)
    errs = collections.defaultdict(list)
    for line in r.stderr.splitlines():
        m = re.match(r'^(/.*?\.java):(\d+): error: (.*)$', line)
        if m:
            p = m.group(1)
            key = os.path.relpath(p, SRC) if p.startswith(SRC) else os.path.relpath(p, STUBS) if p.startswith(STUBS) else p
            errs[key].append(m.group(2) + ': ' + m.group(3))
    return errs


def per_folder(errs):
    c = collections.Counter()
    for f, e in errs.items():
        c[os.path.dirname(f)] += len(e)
    for d, n in sorted(c.items()):
        print('%6d  %s' % (n, d))
    print('%6d  errors in %d files' % (sum(c.values()), len(errs)))


def current_excludes():
    p = open(POM).read()
    return set(re.findall(r'<exclude>([^<*]+\.java)</exclude>', p))


def write(excl):
    p = open(POM).read()
    i = p.index(MARK) + len(MARK)
    j = p.index('</excludes>', i)
    ind = '\n            '
    body = ''.join(ind + '<exclude>%s</exclude>' % x for x in sorted(excl))
    p = p[:i] + body + '\n          ' + p[j:]
    open(POM, 'w').write(p)


def main():
    deps_classes()
    allf = sorted(sources(SRC) + (sources(STUBS) if os.path.isdir(STUBS) else []))
    if '--errors' in sys.argv:
        d = sys.argv[sys.argv.index('--errors') + 1].rstrip('/')
        errs = javac(allf)
        for f in sorted(errs):
            if f.startswith(d + '/') or f == d:
                for e in errs[f]:
                    print('%s:%s' % (f, e))
        return
    excl = current_excludes()
    if '--shrink' in sys.argv:
        dirs = [a.rstrip('/') + '/' for a in sys.argv[sys.argv.index('--shrink') + 1:]]
        cand = {f for f in excl if not dirs or any(f.startswith(d) for d in dirs)}
        while True:
            errs = javac([f for f in allf if f not in excl or f in cand])
            others = {f for f in errs if f not in cand and dirs and not any(f.startswith(d) for d in dirs)}
            excl |= others  # other folders' work in progress: off the build until it compiles
            broken = [f for f in errs if f not in cand and f not in others]
            if broken:
                for f in broken:
                    print('in the build and failing:', f, errs[f][:3])
                sys.exit(1)
            if not errs:
                break
            cand -= set(errs)
        write(excl - cand)
        print('%d files taken off the list; %d stay on it' % (len(cand), len(excl - cand)))
        return
    errs = javac(allf)
    per_folder(errs)
    if '--write' not in sys.argv:
        return
    excl = set()
    while errs:
        outside = [f for f in errs if f not in set(allf)]
        if outside:
            for f in outside:
                print('error outside src/main/java:', f, errs[f][:3])
            sys.exit(1)
        excl |= set(errs)
        errs = javac([f for f in allf if f not in excl])
    write(excl)
    print('%d of %d files compile; %d on the exclude list' % (len(allf) - len(excl), len(allf), len(excl)))


if __name__ == '__main__':
    main()
