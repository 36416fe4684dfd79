#!/usr/bin/env python3
"""Lays out the test sources the build compiles: src/test/java, or, when ONLY names comma-separated glob patterns
(relative to src/test/java), the files that match them plus the host/ helpers. Lets one build compile its own
tests while other test files are being written. Usage: test-sources.py PROJECT_DIR OUT_DIR [ONLY]"""
import fnmatch, os, shutil, sys

root, out = sys.argv[1], sys.argv[2]
only = [p.strip() for p in (sys.argv[3] if len(sys.argv) > 3 else "").split(",") if p.strip()]
base = os.path.join(root, "src", "test", "java")
shutil.rmtree(out, ignore_errors=True)
os.makedirs(out, exist_ok=True)
for d, _, files in os.walk(base):
    for name in files:
        rel = os.path.relpath(os.path.join(d, name), base)
        if only and not rel.startswith("host" + os.sep) and not any(fnmatch.fnmatch(rel, p) for p in only):
            continue
        dest = os.path.join(out, rel)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        shutil.copy2(os.path.join(d, name), dest)
