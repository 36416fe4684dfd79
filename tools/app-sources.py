#!/usr/bin/env python3
"""Lays out the sources the build compiles: src/main/java and stubs/, less the files that
tools/not-built.txt names (glob patterns relative to the project root, '#' starts a comment;
a pattern that starts with '!' takes a file back in).
Usage: app-sources.py PROJECT_DIR OUT_DIR [LIST]"""
import fnmatch, os, shutil, sys

root, out = sys.argv[1], sys.argv[2]
patterns = []
with open(sys.argv[3] if len(sys.argv) > 3 else os.path.join(root, "tools", "not-built.txt")) as f:
    for line in f:
        line = line.split("#", 1)[0].strip()
        if line:
            patterns.append(line)
shutil.rmtree(out, ignore_errors=True)
count = 0
for src in ("src/main/java", "stubs"):
    base = os.path.join(root, src)
    for d, _, files in os.walk(base):
        for name in files:
            if not name.endswith((".java", ".kt")):
                continue
            rel = os.path.relpath(os.path.join(d, name), root)
            out_of_build = False
            for p in patterns:
                if p.startswith("!"):
                    if fnmatch.fnmatch(rel, p[1:]):
                        out_of_build = False
                elif fnmatch.fnmatch(rel, p):
                    out_of_build = True
            if out_of_build:
                continue
            dest = os.path.join(out, os.path.relpath(os.path.join(d, name), base))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(os.path.join(d, name), dest)
            count += 1
print(f"app-sources: {count} files to compile")
