#!/usr/bin/env python3
"""Write the values, menus, anims and xml resources the app code uses.

strings from tools/resgen/strings.tsv; ids the code names that no layout or menu
holds go to values/ids.xml."""
import json, os, re
from xml.sax.saxutils import escape

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
RES = os.path.join(ROOT, 'src/main/res')
scan = json.load(open(os.path.join(ROOT, 'tools/resgen/scan.json')))
HEAD = '<?xml version="1.0" encoding="utf-8"?>\n'
NSA = 'xmlns:android="http://schemas.android.com/apk/res/android"'

def write(rel, text):
    p = os.path.join(RES, rel)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'w').write(text)

def aapt_text(s):
    s = escape(s)
    if s.startswith('@') or s.startswith('?'):
        s = '\\' + s
    return s.replace('"', '\\"')

# ---- strings
rows = [l.rstrip('\n').split('\t', 1) for l in open(os.path.join(ROOT, 'tools/resgen/strings.tsv')) if l.strip()]
out = [HEAD, '<resources>\n']
for name, text in sorted(rows):
    fmt = ' formatted="false"' if '%' in text and '%1$' not in text else ''
    out.append('    <string name="%s"%s>%s</string>\n' % (name, fmt, aapt_text(text) if "\\'" not in text else escape(text)))
out.append('</resources>\n')
write('values/strings.xml', ''.join(out))

# ---- colors: text colours dark on light, states apart (select blue / unselect grey)
COLORS = dict(
    bg_payment_btn='#FF1E88E5', bg_payment_text='#FFFFFFFF', black='#FF000000', blue_btn='#FF1976D2',
    box_select='#FF1E88E5', box_unselect='#FFBDBDBD', by_home='#FF546E7A', close1='#FF9E9E9E',
    colorPrimary='#FF1565C0', colorPrimaryDark='#FF0D47A1', colorAccent='#FFFF8F00', credit_price='#FF2E7D32',
    delivered='#FF43A047', delivered_new='#FF2E7D32', faxBlue='#FF1E88E5', green='#FF4CAF50',
    greennew='#FF388E3C', grey='#FF9E9E9E', grey70='#FFB3B3B3', half_black='#80000000',
    inactivegrey='#FFBDBDBD', list_selection='#FFE3F2FD', nav_color='#FF263238', pure_gray='#FF808080', pure_red='#FFFF0000',
    pure_white='#FFFFFFFF', red='#FFE53935', sent1='#FF1E88E5', text1='#FF212121', text2='#FF616161',
    text_color='#FF212121', text_color2='#FF757575', transparent='#00000000', warningRed='#FFD32F2F',
    white='#FFFFFFFF', white30='#4DFFFFFF', white_50='#80FFFFFF')
need = set(scan['refs']['color'])
assert need <= set(COLORS), need - set(COLORS)
write('values/colors.xml', HEAD + '<resources>\n' + ''.join(
    '    <color name="%s">%s</color>\n' % (k, v) for k, v in sorted(COLORS.items())) + '</resources>\n')

# ---- dimens: _Nsdp = N dp, _Nssp = N sp
DIM = {}
for n in scan['refs']['dimen']:
    m = re.match(r'_(minus)?(\d+)s(dp|sp)$', n)
    if m:
        DIM[n] = '%s%s%s' % ('-' if m.group(1) else '', m.group(2), 'dp' if m.group(3) == 'dp' else 'sp')
DIM.update(scanPadding1='16dp', seek='24dp', seek_bt='8dp', unlink_edittext='20dp')
assert set(scan['refs']['dimen']) <= set(DIM)
write('values/dimens.xml', HEAD + '<resources>\n' + ''.join(
    '    <dimen name="%s">%s</dimen>\n' % (k, v) for k, v in sorted(DIM.items())) + '</resources>\n')

# ---- styles and themes (material 1.4.0)
COLORS_ITEMS = '''        <item name="colorPrimary">@color/colorPrimary</item>
        <item name="colorPrimaryDark">@color/colorPrimaryDark</item>
        <item name="colorAccent">@color/colorAccent</item>
'''
def style(name, parent, items=''):
    return '    <style name="%s" parent="%s">\n%s    </style>\n' % (name, parent, items)
NOTITLE = '        <item name="windowNoTitle">true</item>\n        <item name="windowActionBar">false</item>\n'
TRANSP = '        <item name="android:windowBackground">@android:color/transparent</item>\n'
styles = [
    # application and activity themes
    style('AppTheme', 'Theme.MaterialComponents.Light.DarkActionBar', COLORS_ITEMS),
    style('AppTheme.NoActionBar', 'Theme.MaterialComponents.Light.NoActionBar', COLORS_ITEMS),
    style('AppTheme.Dialog', 'Theme.MaterialComponents.Light.Dialog', COLORS_ITEMS + NOTITLE),
    style('AppTheme.Translucent', 'Theme.MaterialComponents.Light.NoActionBar', COLORS_ITEMS + TRANSP +
          '        <item name="android:windowIsTranslucent">true</item>\n'
          '        <item name="android:backgroundDimEnabled">false</item>\n'),
    # themes the code passes to dialogs
    style('AppTheAppBaseTheme11', 'Theme.MaterialComponents.Light.Dialog', COLORS_ITEMS + NOTITLE + TRANSP),
    style('AppTheAppBaseTheme112', 'Theme.MaterialComponents.Light.Dialog', COLORS_ITEMS + NOTITLE + TRANSP),
    style('BottomSheetDialog', 'Theme.MaterialComponents.Light.BottomSheetDialog', COLORS_ITEMS),
    style('AppBottomSheetDialogTheme', 'Theme.MaterialComponents.Light.BottomSheetDialog', COLORS_ITEMS),
    style('MyTheme', 'Theme.MaterialComponents.Light.Dialog', COLORS_ITEMS),
    style('MyDialogTheme', 'Theme.MaterialComponents.Light.Dialog.Alert', COLORS_ITEMS),
    style('MyDialogThemePassword', 'Theme.MaterialComponents.Light.Dialog.Alert', COLORS_ITEMS),
    style('AlertDialogTheme', 'Theme.MaterialComponents.Light.Dialog.Alert', COLORS_ITEMS),
    style('inbound_dailog', 'Theme.MaterialComponents.Light.Dialog.Alert', COLORS_ITEMS),
    style('Theme_Dialog', 'Theme.MaterialComponents.Light.Dialog', COLORS_ITEMS + NOTITLE),
    style('loginDialog', 'Theme.MaterialComponents.Light.Dialog', COLORS_ITEMS + NOTITLE),
    style('mynew', 'Theme.MaterialComponents.Light.Dialog', COLORS_ITEMS + NOTITLE + TRANSP),
    style('mynew_one', 'Theme.MaterialComponents.Light.Dialog', COLORS_ITEMS + NOTITLE + TRANSP),
]
names = {re.search(r'name="([^"]+)"', s).group(1).replace('.', '_') for s in styles}
assert set(scan['refs']['style']) <= names, set(scan['refs']['style']) - names
write('values/styles.xml', HEAD + '<resources>\n' + ''.join(styles) + '</resources>\n')

# ---- anims
ANIM = {
    'bounce_effect': '<scale %s\n    android:duration="400"\n    android:fromXScale="0.9" android:toXScale="1.0"\n    android:fromYScale="0.9" android:toYScale="1.0"\n    android:pivotX="50%%" android:pivotY="50%%"/>\n',
    'bouncein': '<scale %s\n    android:duration="500"\n    android:interpolator="@android:anim/overshoot_interpolator"\n    android:fromXScale="0.5" android:toXScale="1.0"\n    android:fromYScale="0.5" android:toYScale="1.0"\n    android:pivotX="50%%" android:pivotY="50%%"/>\n',
    'enter_from_right': '<translate %s\n    android:duration="300"\n    android:fromXDelta="100%%" android:toXDelta="0%%"/>\n',
    'exit_to_left': '<translate %s\n    android:duration="300"\n    android:fromXDelta="0%%" android:toXDelta="-100%%"/>\n',
    'slide_bottom': '<translate %s\n    android:duration="300"\n    android:fromYDelta="0%%" android:toYDelta="100%%"/>\n',
}
assert set(scan['refs']['anim']) <= set(ANIM)
for n, t in ANIM.items():
    write('anim/%s.xml' % n, HEAD + t % NSA)

# ---- menus: the item ids each screen handles
def menu(items):
    return HEAD + '<menu %s\n    xmlns:app="http://schemas.android.com/apk/res-auto">\n%s</menu>\n' % (NSA, items)
def item(i, title, icon=None, show='ifRoom', sub=''):
    ic = ' android:icon="%s"' % icon if icon else ''
    if sub:
        return '    <item android:id="@+id/%s" android:title="%s"%s app:showAsAction="%s">\n        <menu>\n%s        </menu>\n    </item>\n' % (i, title, ic, show, sub)
    return '    <item android:id="@+id/%s" android:title="%s"%s app:showAsAction="%s"/>\n' % (i, title, ic, show)
def subitem(i, title):
    return '            <item android:id="@+id/%s" android:title="%s"/>\n' % (i, title)
MENUS = {
    'menu_view': item('done', '@string/Send', '@mipmap/icn_topbar_done', 'always') +
                 item('demo', '@string/options', '@mipmap/option', 'always',
                      subitem('pre_edit_send', '@string/Send') + subitem('pre_attach_new', '@string/newfax') +
                      subitem('pre_edit_new', '@string/edit') + subitem('pre_edit_recipient', '@string/add_recipient') +
                      subitem('pre_report', '@string/view_report') + subitem('pre_delete', '@string/clear') +
                      subitem('pre_sending', '@string/Status_Sending') + subitem('pre_resend', '@string/Fax_head_sendfailed') +
                      subitem('pre_annotate', '@string/edit')),
    'menu_view_2': item('done', '@string/Send', '@mipmap/icn_topbar_done', 'always'),
    'adjustblackwhite': item('imageButton2', '@string/ok', '@mipmap/icn_topbar_done', 'always'),
    'cover': item('action_next', '@string/ok', '@mipmap/icn_topbar_done', 'always'),
    'cropimage': item('imageButton5', '@string/ok', '@mipmap/icn_topbar_done', 'always'),
    'local_files': item('imageButton5', '@string/ok', '@mipmap/icn_topbar_done', 'always'),
    'logo': item('imageButton5', '@string/ok', '@mipmap/icn_topbar_done', 'always'),
    'menu_scan': item('menuSave', '@string/ok', '@mipmap/icn_topbar_done', 'always'),
}
assert set(scan['refs']['menu']) <= set(MENUS)
for n, t in MENUS.items():
    write('menu/%s.xml' % n, menu(t))

# ---- xml
write('xml/config_defaults.xml', HEAD + '''<defaultsMap>
    <entry>
        <key>Android_welcome</key>
        <value>1</value>
    </entry>
</defaultsMap>
''')
# FileProvider paths of Documentscanner: pic_<time>.jpg in the external root, and createImageFile()'s dir
write('xml/file_paths.xml', HEAD + '''<paths>
    <external-path name="external_files" path="."/>
    <external-files-path name="external_app_files" path="."/>
    <files-path name="files" path="."/>
    <cache-path name="cache" path="."/>
</paths>
''')

# ---- ids no layout or menu holds
held = set()   # only the files written here: other classes' layouts may come and go
for d, names in (('layout', scan['refs']['layout']), ('menu', MENUS)):
    for n in names:
        held |= set(re.findall(r'@\+id/(\w+)', open(os.path.join(RES, d, n + '.xml')).read()))
LIBRARY_IDS = {'design_bottom_sheet', 'search_src_text'}
missing = sorted(set(scan['refs']['id']) - held - LIBRARY_IDS)
write('values/ids.xml', HEAD + '<resources>\n' + ''.join(
    '    <item type="id" name="%s"/>\n' % i for i in missing) + '</resources>\n')
print('strings', len(rows), 'colors', len(COLORS), 'dimens', len(DIM), 'styles', len(styles),
      'menus', len(MENUS), 'ids.xml', len(missing), missing)
