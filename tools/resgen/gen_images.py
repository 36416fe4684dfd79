#!/usr/bin/env python3
"""Placeholder art: one solid shape per image, as small PNGs written with zlib.

Drawables and mipmaps the code names, the launcher icon, the country flags in
assets/county_large (one per name in the countries table plus no_flag), the
checkbox images and logo_new.png the cover pages embed."""
import csv, os, struct, zlib, colorsys, hashlib

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')

def png(path, w, h, shape, rgba):
    r, g, b, a = rgba
    rows = []
    for y in range(h):
        row = bytearray(b'\x00')
        for x in range(w):
            inside = True
            if shape == 'circle':
                cx, cy, rad = (w - 1) / 2, (h - 1) / 2, min(w, h) / 2 - 1
                inside = (x - cx) ** 2 + (y - cy) ** 2 <= rad * rad
            elif shape == 'frame':      # border only (selection boxes)
                inside = x < 3 or y < 3 or x >= w - 3 or y >= h - 3
            elif shape == 'tick':       # a filled box with its inner part lighter is two shapes; keep one: filled box
                inside = True
            row += bytes((r, g, b, a)) if inside else b'\x00\x00\x00\x00'
        rows.append(bytes(row))
    raw = b''.join(rows)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)

def hexc(s, a=255):
    s = s.lstrip('#')
    return (int(s[0:2], 16), int(s[2:4], 16), int(s[4:6], 16), a)

BLUE, GREY, DARK, GREEN, RED, ORANGE, YELLOW, PURPLE, TEAL, WHITE = (
    hexc('1E88E5'), hexc('BDBDBD'), hexc('37474F'), hexc('43A047'), hexc('E53935'), hexc('FB8C00'),
    hexc('FDD835'), hexc('8E24AA'), hexc('00897B'), hexc('FFFFFF'))

# name -> (shape, colour, size)  selected = blue, unselected = grey, black borders = dark
DRAWABLE = {
    'arrow': ('circle', DARK, 24), 'badge_blue_circle1': ('circle', BLUE, 24), 'badge_blue_circle2': ('circle', hexc('1565C0'), 24),
    'bg_left_select': ('rect', BLUE, 32), 'bg_left_select_number': ('rect', hexc('1565C0'), 32),
    'bg_left_unselect': ('rect', GREY, 32), 'bg_left_unselect_number': ('rect', hexc('E0E0E0'), 32),
    'bg_right_select': ('rect', BLUE, 32), 'bg_right_select_number': ('rect', hexc('1565C0'), 32),
    'bg_right_unselect': ('rect', GREY, 32), 'bg_right_unselect_number': ('rect', hexc('E0E0E0'), 32),
    'border_blue': ('frame', BLUE, 32), 'border_grey': ('frame', GREY, 32),
    'border_left_black': ('frame', DARK, 32), 'border_left_black_number': ('frame', DARK, 32),
    'border_left_grey': ('frame', GREY, 32), 'border_left_grey_number': ('frame', GREY, 32),
    'border_right_black': ('frame', DARK, 32), 'border_right_black_number': ('frame', DARK, 32),
    'border_right_grey': ('frame', GREY, 32), 'border_right_grey_number': ('frame', GREY, 32),
    'call_img_def': ('circle', hexc('90A4AE'), 48),
    'creditselectedbg': ('rect', BLUE, 32), 'credit_shape': ('circle', hexc('1565C0'), 24), 'creditunselectedbg': ('rect', hexc('EEEEEE'), 32),
    'fab_background': ('circle', BLUE, 48), 'fab_selected': ('circle', hexc('0D47A1'), 48),
    'fax_welcome': ('rect', hexc('BBDEFB'), 96), 'flag_fr_million': ('rect', hexc('3949AB'), 48),
    'ic_arrow_back_white': ('circle', WHITE, 24), 'ic_check_green': ('circle', GREEN, 24),
    'ic_close_grey': ('circle', GREY, 24), 'ic_close_red': ('circle', RED, 24),
    'icn_email': ('circle', ORANGE, 32), 'icn_restore': ('circle', TEAL, 32),
    'icon_camera': ('circle', DARK, 32), 'icon_document_scanner': ('circle', PURPLE, 32),
    'icon_google_drive': ('circle', GREEN, 32), 'icon_import_frm_dropbox': ('circle', BLUE, 32),
    'icon_import_frm_url': ('circle', TEAL, 32), 'icon_local_files': ('circle', ORANGE, 32),
    'icon_photogallery': ('circle', hexc('D81B60'), 32), 'icon_upload_frm_comp': ('circle', hexc('5E35B1'), 32),
    'inbound': ('circle', GREEN, 32), 'inbound_mark': ('circle', hexc('2E7D32'), 24),
    'logo_new': ('rect', hexc('1565C0'), 48), 'outbound': ('circle', BLUE, 32), 'outbound_sub': ('circle', hexc('1565C0'), 32),
    'p_u': ('circle', PURPLE, 32), 'plain_bg': ('rect', hexc('FAFAFA'), 16),
    'seek_off': ('circle', GREY, 24), 'seek_off_0': ('circle', hexc('E0E0E0'), 24), 'seek_on': ('circle', GREEN, 24),
    'star': ('circle', YELLOW, 24),
}
COUNTRY_COLOURS = {'at': 'C62828', 'au': '283593', 'ca': 'D32F2F', 'de': 'FBC02D', 'es': 'F9A825', 'gb': '1A237E',
                   'hk': 'B71C1C', 'in': 'FF9800', 'it': '2E7D32', 'ph': '0038A8', 'ru': '1565C0', 'tw': 'AD1457',
                   'us': '3C3B6E'}
for cc, col in COUNTRY_COLOURS.items():
    DRAWABLE['country_' + cc] = ('rect', hexc(col), 48)
MIPMAP = {
    'flashoff': ('circle', GREY, 32), 'flashon': ('circle', YELLOW, 32),
    'icn_attach_disable': ('circle', GREY, 32), 'icn_attach_notif': ('circle', BLUE, 32),
    'icn_change_password': ('circle', DARK, 32), 'icn_credit_popu': ('circle', GREEN, 32),
    'icn_email_gray': ('circle', hexc('9E9E9E'), 32), 'icn_fax': ('circle', BLUE, 32),
    'icn_fax_number_new': ('circle', TEAL, 32), 'icn_notifications_new': ('circle', ORANGE, 32),
    'icn_send': ('circle', hexc('1565C0'), 32), 'icn_share_new': ('circle', PURPLE, 32),
    'icn_topbar_done': ('circle', WHITE, 32), 'icn_twitter_promotion': ('circle', hexc('1DA1F2'), 32),
    'icn_unlimited_new': ('circle', hexc('00ACC1'), 32),
    'icon_doc': ('rect', hexc('1E88E5'), 32), 'icon_folder': ('rect', hexc('FFB300'), 32),
    'icon_img': ('rect', hexc('43A047'), 32), 'icon_notsupport': ('rect', GREY, 32),
    'icon_pdf': ('rect', hexc('E53935'), 32), 'icon_xls': ('rect', hexc('2E7D32'), 32),
    'option': ('circle', WHITE, 32), 'outbound_infinity': ('circle', BLUE, 32),
    'ribbon_blue': ('rect', BLUE, 32), 'ribbon_green': ('rect', GREEN, 32),
    'ribbon_grey': ('rect', GREY, 32), 'ribbon_grey_new': ('rect', hexc('9E9E9E'), 32),
    'round_logo': ('circle', hexc('1565C0'), 48), 's_google': ('circle', hexc('DB4437'), 32),
    's_login': ('circle', BLUE, 32), 'ic_launcher': ('circle', hexc('1565C0'), 48),
}

def flag_colour(name):
    h = int(hashlib.md5(name.encode()).hexdigest()[:6], 16)
    r, g, b = colorsys.hsv_to_rgb((h % 360) / 360.0, 0.55 + (h >> 9) % 40 / 100.0, 0.55 + (h >> 13) % 35 / 100.0)
    return (int(r * 255), int(g * 255), int(b * 255), 255)

def main():
    for n, (shape, col, size) in DRAWABLE.items():
        png(os.path.join(RES, 'drawable', n + '.png'), size, size, shape, col)
    for n, (shape, col, size) in MIPMAP.items():
        png(os.path.join(RES, 'mipmap', n + '.png'), size, size, shape, col)
    names = sorted({r['name'] for r in csv.DictReader(open(os.path.join(ROOT, 'tools/resgen/countries.csv')))}
                   # the flags the code falls back to for names of another form
                   | {'Germany', 'United Kingdom', 'Spain', 'France', 'Congo', 'Sao Tome and Principe', 'United States'})
    for n in names:
        png(os.path.join(ASSETS, 'county_large', n + '.png'), 48, 32, 'rect', flag_colour(n))
    png(os.path.join(ASSETS, 'county_large', 'no_flag.png'), 48, 32, 'frame', GREY)
    png(os.path.join(ASSETS, 'checkbox.png'), 24, 24, 'frame', DARK)
    png(os.path.join(ASSETS, 'checkbox_checked.png'), 24, 24, 'rect', DARK)
    png(os.path.join(ASSETS, 'logo_new.png'), 96, 48, 'rect', hexc('1565C0'))
    print('drawables', len(DRAWABLE), 'mipmaps', len(MIPMAP), 'flags', len(names) + 1)

if __name__ == '__main__':
    main()
