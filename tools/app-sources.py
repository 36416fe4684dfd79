#!/usr/bin/env python3
"""Lays out the sources the build compiles: src/main/java and stubs/ in one tree.
Usage: app-sources.py PROJECT_DIR OUT_DIR"""
import os, shutil, sys

root, out = sys.argv[1], sys.argv[2]
shutil.rmtree(out, ignore_errors=True)
count = 0
for src in ("src/main/java", "stubs"):
    base = os.path.join(root, src)
    for d, _, files in os.walk(base):
        for name in files:
            if not name.endswith((".java", ".kt")):
                continue
            dest = os.path.join(out, os.path.relpath(os.path.join(d, name), base))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(os.path.join(d, name), dest)
            count += 1
print(f"app-sources: {count} files to compile")
