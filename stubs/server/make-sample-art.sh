#!/bin/sh
# Makes the placeholder art and media of the stand-in server's folios (data/folios/, besides the
# previews): plain one-colour PNGs (plain-png.py), plain one-page PDFs and a tone (sample-media.py)
# and a one-second plain video (ffmpeg, from the Debian package ffmpeg). The files are committed;
# run it in stubs/server/ only to make them again.
set -e
tools=$(pwd)
cd data/folios
png() { python3 "$tools/plain-png.py" "$2" "$3" "$4" "$1"; }
pdf() { python3 "$tools/sample-media.py" pdf "$2" "$3" "$4" "$1"; }

for article in 2013-01/articles/cover:8c1c13 2013-01/articles/politics:c8c8c8 2013-01/articles/interview:c8c8c8 \
		2013-02/articles/cover:0d47a1 2013-02/articles/economy:c8c8c8; do
	png ${article%%:*}/page.png 96 128 ${article#*:}
	png ${article%%:*}/thumb.png 48 64 ${article#*:}
done

cd sample
png articles/cover/page.png 96 128 1f4e9c
png articles/cover/page2.png 96 128 f9a825
png articles/cover/thumb.png 48 64 1f4e9c
# The cover's row in the contents; no other picture has its size.
png articles/cover/toc.png 32 24 1f4e9c
png articles/cover/photo.png 60 40 e8b400
png articles/cover/state1.png 30 20 2e8b57
png articles/cover/state2.png 30 20 b22222
png articles/cover/button.png 26 8 404040
png articles/cover/button-down.png 26 8 808080
png updates/cover/page.png 96 128 7b1fa2

pdf articles/guide/page.pdf 768 1024 2a7f62
# Paler than its page, so the page is told from its thumbnail on screen.
png articles/guide/thumb.png 48 64 9fd3bd
# Full size, as a real folio's page, so it can't fit where the reader's test has filled the pool.
png articles/guide/page2.png 768 1024 6a1b9a
for slide in 1:ff7043 2:26a69a 3:5c6bc0; do
	png articles/guide/slide${slide%%:*}.png 40 30 ${slide#*:}
	png articles/guide/frame${slide%%:*}.png 20 20 ${slide#*:}
done
png articles/guide/pan.png 120 80 8d6e63
png articles/guide/inner.png 30 20 ffca28
pdf articles/guide/inset.pdf 200 150 455a64
png articles/guide/inset-thumb.png 20 15 455a64

png articles/media/thumb.png 48 64 f5f5f5
png articles/media/play.png 10 10 43a047
png articles/media/pause.png 10 10 e53935
python3 "$tools/sample-media.py" wav 2000 440 articles/media/clip.wav
ffmpeg -loglevel error -y -f lavfi -i color=c=0x1f4e9c:s=64x48:r=5:d=1 -c:v libx264 -profile:v baseline \
	-pix_fmt yuv420p -movflags +faststart -map_metadata -1 -fflags +bitexact -flags:v +bitexact articles/media/clip.mp4
