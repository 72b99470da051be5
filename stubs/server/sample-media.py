#!/usr/bin/env python3
"""Writes the plain media of the stand-in server's folios: a one-page PDF filled with one colour,
or a short WAV clip of a tone.

usage: sample-media.py pdf WIDTH HEIGHT RRGGBB FILE   (the page's size in points)
       sample-media.py wav MILLISECONDS HERTZ FILE   (8 kHz, 8-bit mono)
"""
import math
import struct
import sys


def pdf(width, height, colour, path):
    r, g, b = (c / 255 for c in bytes.fromhex(colour))
    content = f"{r:.3f} {g:.3f} {b:.3f} rg 0 0 {width} {height} re f\n".encode()
    objects = [
        b"<< /Type /Catalog /Pages 2 0 R >>",
        b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        f"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 {width} {height}] /Contents 4 0 R /Resources << >> >>".encode(),
        b"<< /Length %d >>\nstream\n" % len(content) + content + b"endstream",
    ]
    out = b"%PDF-1.4\n"
    offsets = []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n" % number + body + b"\nendobj\n"
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)
    out += b"".join(b"%010d 00000 n \n" % offset for offset in offsets)
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    with open(path, "wb") as f:
        f.write(out)


def wav(milliseconds, hertz, path):
    rate = 8000
    samples = bytes(int(128 + 60 * math.sin(2 * math.pi * hertz * i / rate)) for i in range(rate * milliseconds // 1000))
    header = b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8)
    with open(path, "wb") as f:
        f.write(header + b"data" + struct.pack("<I", len(samples)) + samples)


def main():
    kind, args = sys.argv[1], sys.argv[2:]
    if kind == "pdf":
        pdf(int(args[0]), int(args[1]), args[2], args[3])
    elif kind == "wav":
        wav(int(args[0]), int(args[1]), args[2])
    else:
        sys.exit(__doc__)


main()
