#!/usr/bin/env python3
"""The five cover page templates (src/main/assets/ifax-<name>.pdf) the cover code fills.

One Letter page each, written by hand: a coloured header with the title, the boxes and
labels the fill script (assets/coverfill.js) writes next to, and nothing else. The object
numbers are fixed because the fill script updates the page in place: 1 catalog, 2 pages,
3 page, 4 content, 5 Helvetica, 6 Helvetica-Bold."""
import os

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
ASSETS = os.path.join(ROOT, 'src/main/assets')

# name -> header colour (r g b), title
TEMPLATES = {
    'classic': ((0.10, 0.20, 0.45), 'FAX'),
    'casual': ((0.95, 0.55, 0.15), 'Fax'),
    'funky': ((0.60, 0.20, 0.65), 'FAX!'),
    'modern': ((0.15, 0.15, 0.15), 'FAX'),
    'urban': ((0.10, 0.50, 0.45), 'FAX'),
}

def esc(s):
    return s.replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)')

def text(x, y, size, font, s):
    return 'BT /%s %d Tf %d %d Td (%s) Tj ET\n' % (font, size, x, y, esc(s))

def content(colour, title):
    r, g, b = colour
    c = '%.2f %.2f %.2f rg 0 712 612 80 re f\n' % (r, g, b)
    c += '1 1 1 rg\n' + text(60, 740, 36, 'F2', title)
    c += '0 0 0 rg 0 0 0 RG 0.6 w\n'
    for y in (640, 612, 584, 556, 528, 500):          # value lines: fax, to, from, subject, date, pages
        c += '165 %d m 552 %d l S\n' % (y - 4, y - 4)
    c += text(60, 528, 11, 'F2', 'Date:') + text(60, 500, 11, 'F2', 'Pages:')
    for x, label in ((60, 'Urgent'), (190, 'Please Reply'), (320, 'For Review'), (450, 'Please Comment')):
        c += '%d 450 12 12 re S\n' % x + text(x + 18, 452, 10, 'F1', label)
    c += text(60, 410, 12, 'F2', 'Comments')
    c += '%.2f %.2f %.2f RG 1.5 w 60 402 m 552 402 l S\n' % (r, g, b)
    return c

def pdf(colour, title):
    stream = content(colour, title).encode('latin-1')
    objs = [
        b'<< /Type /Catalog /Pages 2 0 R >>',
        b'<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
        b'<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R '
        b'/Resources << /Font << /F1 5 0 R /F2 6 0 R >> >> >>',
        b'<< /Length %d >>\nstream\n' % len(stream) + stream + b'\nendstream',
        b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>',
        b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>',
    ]
    out = bytearray(b'%PDF-1.4\n%\xe2\xe3\xcf\xd3\n')
    offsets = []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += b'%d 0 obj\n' % i + o + b'\nendobj\n'
    xref = len(out)
    out += b'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1)
    for off in offsets:
        out += b'%010d 00000 n \n' % off
    out += b'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)
    return bytes(out)

def main():
    os.makedirs(ASSETS, exist_ok=True)
    for name, (colour, title) in TEMPLATES.items():
        with open(os.path.join(ASSETS, 'ifax-%s.pdf' % name), 'wb') as f:
            f.write(pdf(colour, title))
    print('templates', len(TEMPLATES))

main()
