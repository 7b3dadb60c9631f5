#!/usr/bin/env python3
"""Keeps the build set: compiles every Java file under src/main/java (with stubs/ and the generated R)
with javac, leaves out each file that fails, and repeats until the rest compiles; then writes the
files left out into pom.xml's <excludes> (the one list of files not in the build yet).

Run after `mvn generate-sources` (it needs target/classes and the generated R):
    python3 scripts/build-set.py          # recompute and rewrite the list
    python3 scripts/build-set.py --check  # only print what the current list would change
    python3 scripts/build-set.py --errors src/main/java/com/ralvavan/dp/connection stubs/com/android
        # one javac run over every file (build set or not) into a temporary folder: the errors in
        # the files under those folders, then each missing type with its users
"""
import os, re, subprocess, sys, tempfile

SRC = 'src/main/java'
BEGIN, END = '<excludes>', '</excludes>'


def classpath():
    cp_file = 'target/build-set.cp'
    if not os.path.exists(cp_file) or os.path.getmtime(cp_file) < os.path.getmtime('pom.xml'):
        subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp_file],
                       check=True, stdout=subprocess.DEVNULL)
    return 'target/classes:' + open(cp_file).read().strip()


def sources(root):
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith('.java'):
                yield os.path.join(d, f)


def javac(files, cp, extra):
    out = tempfile.mkdtemp(prefix='build-set-')
    with tempfile.NamedTemporaryFile('w', suffix='.txt', delete=False) as args:
        args.write('\n'.join(files + extra))
    r = subprocess.run(['javac', '-d', out, '-cp', cp, '-proc:none', '-nowarn', '-encoding', 'UTF-8',
                        '-Xmaxerrs', '100000', '-XDshould-stop.ifError=FLOW', '@' + args.name],
                       capture_output=True, text=True)
    return r


def failing(files, cp, extra):
    r = javac(files, cp, extra)
    bad = set()
    for line in r.stderr.splitlines():
        m = re.match(r'^(\S+\.java):\d+: error:', line)
        if m:
            bad.add(os.path.normpath(m.group(1)))
    if r.returncode != 0 and not bad:
        sys.exit(r.stderr)
    return bad


def errors(files, cp, extra, folders):
    """Prints the errors of the files under the folders, then each missing type with its users."""
    lines = javac(files, cp, extra).stderr.splitlines()
    folders = [os.path.normpath(f) for f in folders] or [SRC]
    missing = {}
    shown = False
    for i, line in enumerate(lines):
        m = re.match(r'^(\S+\.java):\d+: error: (.*)', line)
        if m:
            shown = any(m.group(1).startswith(f) for f in folders)
            if shown and 'symbol:' in ' '.join(lines[i + 1:i + 4]) or 'does not exist' in m.group(2):
                what = re.search(r'symbol:\s+class (\w+)', ' '.join(lines[i + 1:i + 4]))
                pkg = re.search(r'package ([\w.]+) does not exist', m.group(2))
                key = pkg.group(1) if pkg else (what.group(1) if what else None)
                if key and shown:
                    missing.setdefault(key, set()).add(m.group(1))
        if shown:
            print(line)
    print('\n# missing (package or class: users)')
    for k, v in sorted(missing.items(), key=lambda kv: -len(kv[1])):
        print(k, len(v), ' '.join(sorted(v)[:4]))


def main():
    cp = classpath()
    extra = sorted(sources('stubs')) + sorted(sources('target/generated-sources/r'))
    files = sorted(sources(SRC))
    if '--errors' in sys.argv:
        return errors(files, cp, extra, sys.argv[sys.argv.index('--errors') + 1:])
    left_out = set()
    while True:
        bad = failing([f for f in files if f not in left_out], cp, extra)
        bad = {f for f in bad if f.startswith(SRC)}
        print(f'{len(bad)} failing, {len(left_out)} left out before', file=sys.stderr)
        if not bad:
            break
        left_out |= bad
    # the Kotlin files are compiled by kotlin-maven-plugin (before javac), so none is listed
    lines = [os.path.relpath(f, SRC) for f in sorted(left_out)]
    pom = open('pom.xml').read()
    head, rest = pom.split(BEGIN, 1)
    old, tail = rest.split(END, 1)
    indent = '            '
    new = '\n' + ''.join(f'{indent}<exclude>{l}</exclude>\n' for l in lines) + indent[:-2]
    if '--check' in sys.argv:
        print(f'{len(lines)} files would be left out')
        return
    open('pom.xml', 'w').write(head + BEGIN + new + END + tail)
    print(f'{len(lines)} files left out of the build ({len(files)} Java files in all)')


if __name__ == '__main__':
    main()
