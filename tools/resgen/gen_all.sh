#!/usr/bin/env bash
# Regenerates the app's resources and assets from the first commit's code:
# scan the R.* references and view lookups, then write layouts, values/menus/anims/xml,
# placeholder images and flags, the bundled database, the cover templates, and the fonts.
set -euo pipefail
cd "$(dirname "$0")"
python3 scan.py
python3 gen_layouts.py
python3 gen_values.py
python3 gen_images.py
python3 gen_db.py
python3 gen_templates.py
# fonts the code opens from assets: copies of Debian's fonts-dejavu under the names the code uses
D=/usr/share/fonts/truetype/dejavu
A=../../src/main/assets
[ -f $D/DejaVuSans.ttf ] || { echo "needs fonts-dejavu-core (apt-get install -y fonts-dejavu-core)" >&2; exit 1; }
cp $D/DejaVuSans.ttf $A/sans.ttf
cp $D/DejaVuSans-Bold.ttf $A/sans_bold.ttf
cp $D/DejaVuSans.ttf $A/dejavuregular.ttf
cp $D/DejaVuSans-Bold.ttf $A/dejavubold.ttf
cp $D/DejaVuSansCondensed.ttf $A/komikatextregular.ttf
cp $D/DejaVuSansCondensed-Bold.ttf $A/komikatextbold.ttf
cp $D/DejaVuSans-Bold.ttf $A/HelveticaNeueLTStd-Bd.otf
cp $D/DejaVuSans.ttf $A/HelveticaNeueLTStd-Roman.otf
cp $D/DejaVuSansMono.ttf $A/DSDIGII.TTF
