#!/usr/bin/env python3
"""Pins the resources that res/ defines to the ids of the checked-in R.java.

Usage: public_ids.py R.txt R.java values-dir
R.txt is aapt's --output-text-symbols list of what res/ defines; writes public.xml
(and ids_pinned.xml for the view ids) into values-dir, for every name R.java also holds.
"""
import re
import sys

symbols, r_java, out = sys.argv[1:4]
defined = set()
for line in open(symbols, encoding="utf-8"):
    parts = line.split()
    if len(parts) == 4 and parts[0] == "int" and parts[1] != "styleable":
        defined.add((parts[1], parts[2]))

pinned = []
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable" and (kind, m.group(1)) in defined:
        pinned.append((kind, m.group(1), m.group(2)))

with open(out + "/public.xml", "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, name, value in pinned:
        f.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, name, value))
    f.write("</resources>\n")
with open(out + "/ids_pinned.xml", "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, name, value in pinned:
        if kind == "id":
            f.write('  <item type="id" name="%s"/>\n' % name)
    f.write("</resources>\n")
