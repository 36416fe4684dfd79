#!/usr/bin/env python3
"""Write src/main/res/layout/*.xml from tools/resgen/scan.json.

One layout per R.layout name the code uses, holding the views the code looks up
in it (after setContentView / inflate) with the class its cast, generic or field
type implies. Views looked up on another looked-up view are nested in it."""
import json, os, re
from collections import defaultdict, OrderedDict

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
RES = os.path.join(ROOT, 'src/main/res')
SRC = os.path.join(ROOT, 'src/main/java')
scan = json.load(open(os.path.join(ROOT, 'tools/resgen/scan.json')))

# receiver variables whose layout the scanner cannot see (ViewHolder fields, views from tags, ...)
RECV = {
    ('fax/app/Adapter/ActivityAdapter', 'mView'): 'fragment_item',
    ('fax/app/Adapter/CardViewAdapter', 'itemView'): 'card_view_layout',
    ('fax/app/Adapter/OutboundCountryPriceListAdapter', 'itemView'): 'outbound_country_list_item',
    ('fax/app/Add_Credit', 'importPanel'): 'custom_loading_poup',
    ('fax/app/Fragments/CreditPackgesAfterSendFax', 'importPanel'): 'custom_loading_poup',
    ('fax/app/Inbound_new', 'importPanel'): 'custom_loading_poup',
    # pager children are outbound_item_sub rows tagged with their position
    ('fax/app/Fragments/OutboundSubAfterSendFax', 'selectedview_check'): 'outbound_item_sub',
    ('fax/app/Fragments/OutboundSubAfterSendFax', 'selectedview_check1'): 'outbound_item_sub',
    ('fax/app/Fragments/SettingFragment', 'first'): 'outbound_item_sub',
    ('fax/app/Fragments/SettingFragment', 'second'): 'outbound_item_sub',
    ('fax/app/Inbound_new', 'view_Left'): 'outbound_item_sub',
    ('fax/app/Inbound_new', 'view_Rigth'): 'outbound_item_sub',
    ('fax/app/OutBoundWelcome', 'one'): 'outbound_item_sub',
    ('fax/app/OutBoundWelcome', 'two'): 'outbound_item_sub',
    ('fax/app/OutBoundWelcome', 'pager'): 'activity_out_bound_welcome',
    ('fax/app/LocalFiles', 'row'): 'rownotes',
    ('fax/app/Notes', 'arg1'): 'rownotes',
    ('fax/app/minimal_temp2', 'view1'): 'minimal_layout2',
    ('fax/app/minimal_temp3', 'view1'): 'minimal_layout3',
    ('fax/app/minimal_temp4', 'view1'): 'minimal_layout4',
    ('fax/app/minimal_temp5', 'view1'): 'minimal_layout5',
    ('fax/app/minimal_temp6', 'view1'): 'minimal_layout6',
    ('fax/app/minimal_temp2', 'view'): 'minimal_templete2',
}
# (file, first line, last line) -> layout
LINES = [
    ('fax/app/Adapter/AddressBookAdapter.kt', 1, 58, 'addressbook_row'),
]
# ids that are not layout views: library ids, menu items looked up as action views
SKIP = {'design_bottom_sheet', 'search_src_text', 'done'}
SKIP_IN = {('fax/app/Crop_advance', 'imageButton5'), ('fax/app/LocalFiles', 'imageButton5'),
           ('fax/app/Logo_new', 'imageButton5'), ('fax/app/AB', 'imageButton2'),
           ('fax/app/Notes', 'action_next')}
# parent constraints the code implies (LayoutParams it sets): layout -> id -> parent id
NEST = {
    'activity_crop': {'sourceImageView': 'sourceFrame', 'polygonView': 'sourceFrame'},   # image first, polygon over it
    'new_inbound_new': {'rel_list': '#RelativeLayout'},
}
# views that code outside findViewById reads: the ArrayAdapters given (layout, R.id.text), and the
# pinned header, whose adapter looks for the first TextView in it
EXTRA = {
    'custom_text': [('text', 'android.widget.TextView')],
    'custom_image_text': [('image', 'android.widget.ImageView'), ('text', 'android.widget.TextView')],
    'pinned_header_listview_side_header': [(None, 'android.widget.TextView')],
}
# screens (setContentView of an activity, a fragment's view) fill the window; rows and dialogs wrap
FULL = set('''activity_purchase_login sendfax activity_out_bound_welcome activity_cancel_subscription
activity_crop_advance main activity_outbound_country_list_new pdfpreview_xml activity_contact_us_common notes
activity_billing_common activity_new_send_fax activity_outbound__stripe__subscription
activity_credit_card___payment show dialog_plus_active activity_logo_new dialog_failed_fax dialog_notify_recipient
welcome_screen activity_ab forgot_pass dialog_numberactive rating_new_phasedseekbar activity_web_view
custom_login_dialog_new loaging_3 activity_add__credit activity_confirmation_activitiy activity_reorder_page
activity_home_scan activity_crop new_inbound_new changepassword minimal_templete2 fragment_emailnotification_new
fragment_sign_up_new fragment_outbound_sub_after_send_fax fragment_credit_packges_after_send_fax fragment_change_email
fragment_new_main_login fragment_setting fragment_caller_id fragment_login_new fragment_newprices fragment_about_new'''.split())
# a word on each button (code that sets its own text replaces it)
BUTTON_TEXT = dict(btnOther='proceed_with_another', btn_cancel='keyboard_popup_cancel_login', btn_change='confirm',
                   btn_continue='continue1', btn_ctn='continue1', btn_login='login', btn_signup='signup',
                   btn_submit='confirm', card_pay='confirm', clear_logo='clear', imageButton4='reset',
                   import_logo='import_logo', later='rate_neutral', no_thanks='no', submitBtn='confirm', yesBtn='ok')
# (layout, id) -> size: the scan frame bounds the bitmap ScanActivity scales into it
SIZE = {('activity_crop', 'sourceFrame'): 'big',
        ('activity_crop', 'sourceImageView'): 'android:layout_width="wrap_content" android:layout_height="wrap_content" android:layout_gravity="center"',
        ('activity_crop', 'polygonView'): 'android:layout_width="wrap_content" android:layout_height="wrap_content" android:layout_gravity="center"'}
VIEWSTUB = {'stub_import': 'custom_loading_poup', 'stub_import1': 'progressbar_without_toolbar'}

WIDGETS = set('''TextView EditText Button ImageView ImageButton CheckBox RadioButton RadioGroup Switch
ToggleButton Spinner ListView GridView ProgressBar SeekBar RatingBar LinearLayout RelativeLayout
FrameLayout ScrollView HorizontalScrollView AutoCompleteTextView MultiAutoCompleteTextView
CheckedTextView TableLayout TableRow ViewFlipper ViewSwitcher TextSwitcher ImageSwitcher
SearchView VideoView NumberPicker DatePicker TimePicker Toolbar ExpandableListView AbsListView
AdapterView CompoundButton TabHost TabWidget Chronometer QuickContactBadge Space'''.split())
VIEWPKG = {'View', 'ViewGroup', 'ViewStub', 'SurfaceView', 'TextureView'}

def pkg_of(rel):
    return os.path.dirname(rel).replace('/', '.')

def qualify(fq, rel):
    if not fq:
        return 'android.view.View'
    if '.' in fq and fq[0].islower():
        return fq
    if fq in WIDGETS:
        return 'android.widget.' + fq
    if fq in VIEWPKG:
        return 'android.view.' + fq
    if fq == 'WebView':
        return 'android.webkit.WebView'
    if fq == 'ExpandableHeightGridView':
        return 'fax.app.ExpandableHeightGridView'
    return pkg_of(rel) + '.' + fq

# subtype knowledge for choosing the most specific of several casts
PARENT = {
    'android.widget.TextView': 'android.view.View',
    'android.widget.EditText': 'android.widget.TextView',
    'android.widget.AutoCompleteTextView': 'android.widget.EditText',
    'android.widget.Button': 'android.widget.TextView',
    'android.widget.CompoundButton': 'android.widget.Button',
    'android.widget.CheckBox': 'android.widget.CompoundButton',
    'android.widget.RadioButton': 'android.widget.CompoundButton',
    'android.widget.Switch': 'android.widget.CompoundButton',
    'androidx.appcompat.widget.AppCompatTextView': 'android.widget.TextView',
    'androidx.appcompat.widget.AppCompatEditText': 'android.widget.EditText',
    'androidx.appcompat.widget.AppCompatButton': 'android.widget.Button',
    'android.widget.ImageView': 'android.view.View',
    'android.widget.ImageButton': 'android.widget.ImageView',
    'de.hdodenhof.circleimageview.CircleImageView': 'android.widget.ImageView',
    'android.view.ViewGroup': 'android.view.View',
    'android.widget.LinearLayout': 'android.view.ViewGroup',
    'android.widget.RelativeLayout': 'android.view.ViewGroup',
    'android.widget.FrameLayout': 'android.view.ViewGroup',
    'androidx.cardview.widget.CardView': 'android.widget.FrameLayout',
    'android.widget.RadioGroup': 'android.widget.LinearLayout',
    'com.google.android.material.textfield.TextInputLayout': 'android.widget.LinearLayout',
    'android.widget.ListView': 'android.view.ViewGroup',
    'android.widget.GridView': 'android.view.ViewGroup',
    'fax.app.ExpandableHeightGridView': 'android.widget.GridView',
    'android.widget.ScrollView': 'android.widget.FrameLayout',
}

def ancestors(t):
    out = [t]
    while t in PARENT:
        t = PARENT[t]; out.append(t)
    return out

def most_specific(types, where):
    types = sorted(set(types))
    best = types[0]
    for t in types[1:]:
        if best in ancestors(t):
            best = t
        elif t in ancestors(best):
            pass
        else:
            print('TYPE CONFLICT', where, types)
            # prefer the one that is not a plain container
            best = t if best in ('android.view.View',) else best
    return best

BIG = {'android.widget.ListView', 'android.webkit.WebView', 'androidx.viewpager.widget.ViewPager',
       'androidx.recyclerview.widget.RecyclerView', 'android.widget.GridView', 'fax.app.ExpandableHeightGridView',
       'com.github.barteksc.pdfviewer.PDFView', 'com.otaliastudios.cameraview.CameraView',
       'com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView', 'fax.app.Utils.GPUImageView',
       'com.scanlibrary.dragView.HandyGridView', 'com.edmodo.cropper.CropImageView'}

def tag_name(fq):
    for p in ('android.widget.', 'android.webkit.'):
        if fq.startswith(p) and fq.count('.') == 2:
            return fq[len(p):]
    if fq.startswith('android.view.') and fq.count('.') == 2:
        return fq[len('android.view.'):]
    return fq

def collect():
    lay = defaultdict(lambda: defaultdict(list))      # layout -> id -> [fq]
    parents = defaultdict(dict)
    by_target = defaultdict(list)
    entries = []
    for l in scan['lookups']:
        if l['kind'] == 'menu':
            continue
        if l['id'] in SKIP or (l['group'], l['id']) in SKIP_IN:
            continue
        layout = l['layout']
        key = (l['group'], l['recv'])
        if key in RECV:
            layout = RECV[key]
        for f, a, b, lo in LINES:
            if l['file'] == f and a <= l['line'] <= b:
                layout = lo
        if not layout or layout.startswith('?'):
            print('UNRESOLVED', l['file'], l['line'], l['recv'], l['id'])
            continue
        fq = qualify(l['fq'], l['file'])
        entries.append((layout, l, fq))
        lay[layout][l['id']].append(fq)
        if l.get('target'):
            by_target[(l['group'], l['target'])].append((layout, l['id']))
    # nesting: recv is a variable holding another looked-up view of the same layout
    for layout, l, fq in entries:
        r = l['recv']
        if r in ('', 'this'):
            continue
        for (lo, pid) in by_target.get((l['group'], r), []):
            if lo == layout and pid != l['id']:
                parents[layout][l['id']] = pid
    return lay, parents

def binding_layout(n):
    """Views of minimal_layoutN as its BindingImpl maps them: (index, type, id, by_tag)."""
    impl = open(os.path.join(SRC, 'fax/app/databinding/MinimalLayout%dBindingImpl.java' % n)).read()
    base = open(os.path.join(SRC, 'fax/app/databinding/MinimalLayout%dBinding.java' % n)).read()
    ids = dict((int(i), name) for name, i in re.findall(r'sViewsWithIds\.put\(R\.id\.(\w+),\s*(\d+)\)', impl))
    casts = re.findall(r'\(\s*([\w.]+)\s*\)\s*bindings\[(\d+)\]', impl)
    ctor = re.search(r'protected MinimalLayout%dBinding\s*\(([^)]*)\)' % n, base, re.S).group(1)
    params = [p.split()[-1] for p in ctor.split(',')][3:]
    assert len(params) == len(casts), (n, len(params), len(casts))
    views = []
    for field, (typ, idx) in zip(params, casts):
        views.append((int(idx), typ, field))
    return ids, views

def camel(idname):
    parts = idname.split('_')
    return parts[0] + ''.join(p[:1].upper() + p[1:] for p in parts[1:])

def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(text)

HEAD = '<?xml version="1.0" encoding="utf-8"?>\n'
NS = ' xmlns:android="http://schemas.android.com/apk/res/android"'

CURRENT = [None]

def view_xml(vid, fq, indent, parent_kind, children=None, extra=''):
    t = tag_name(fq)
    big = fq in BIG or SIZE.get((CURRENT[0], vid)) == 'big'
    if parent_kind == 'linear' and big:
        size = 'android:layout_width="match_parent" android:layout_height="0dp" android:layout_weight="1"'
    elif big:
        size = 'android:layout_width="match_parent" android:layout_height="match_parent"'
    else:
        size = 'android:layout_width="match_parent" android:layout_height="wrap_content"'
    if SIZE.get((CURRENT[0], vid), 'big') != 'big':
        size = SIZE[(CURRENT[0], vid)]
    attrs = ''
    if vid:
        attrs += ' android:id="@+id/%s"' % vid
    attrs += ' ' + size
    if fq == 'android.view.ViewStub':
        attrs += ' android:layout="@layout/%s"' % VIEWSTUB.get(vid, 'custom_loading_poup')
    if fq in ('android.widget.LinearLayout', 'android.widget.RadioGroup') and children:
        attrs += ' android:orientation="vertical"'
    if vid in BUTTON_TEXT and fq in ('android.widget.Button', 'androidx.appcompat.widget.AppCompatButton'):
        attrs += ' android:text="@string/%s"' % BUTTON_TEXT[vid]
    if fq == 'android.view.View' and not children:
        attrs = attrs.replace('android:layout_height="wrap_content"', 'android:layout_height="1dp"')
    attrs += extra
    pad = '    ' * indent
    if children:
        return '%s<%s%s>\n%s%s</%s>\n' % (pad, t, attrs, ''.join(children), pad, t)
    return '%s<%s%s/>\n' % (pad, t, attrs)

def parent_kind(fq):
    if fq in ('android.widget.LinearLayout', 'android.widget.RadioGroup',
              'com.google.android.material.textfield.TextInputLayout'):
        return 'linear'
    return 'other'

def render_tree(ids, types, parents, indent, pkind):
    kids = defaultdict(list)
    roots = []
    for i in ids:
        p = parents.get(i)
        (kids[p] if p else roots).append(i)
    def rec(i, ind, pk):
        fq = types[i]
        order = list(NEST.get(CURRENT[0], {}))
        ch = [rec(c, ind + 1, parent_kind(fq)) for c in
              sorted(kids.get(i, []), key=lambda c: (order.index(c) if c in order else len(order), c))]
        return view_xml(i, fq, ind, pk, ch)
    out = []
    wrappers = defaultdict(list)
    for r in roots:
        out.append(rec(r, indent, pkind))
    for p, cs in kids.items():
        if p and p.startswith('#'):
            inner = [rec(c, indent + 1, 'other') for c in cs]
            out.append(view_xml(None, 'android.widget.' + p[1:], indent, pkind, inner))
    return out

def main():
    lay, parents = collect()
    made = []
    for name in sorted(scan['refs']['layout']):
        CURRENT[0] = name
        path = os.path.join(RES, 'layout', name + '.xml')
        m = re.match(r'minimal_layout(\d)$', name)
        if m:
            n = int(m.group(1))
            ids, views = binding_layout(n)
            known = set(scan['refs']['id'])
            byfield = {camel(i): i for i in sorted(lay.get(name, {}))}
            rows = []
            root = None
            seen = set()
            for idx, typ, field in sorted(views):
                vid = byfield.get(field) or re.sub(r'(?<=[a-z0-9])([A-Z])', lambda m: '_' + m.group(1).lower(), field)
                if idx in ids:
                    vid = ids[idx]
                tag = None
                if idx == 0:
                    root = (vid, typ); continue
                if idx not in ids:
                    tag = 'binding_%d' % idx
                rows.append((vid, typ, tag))
                seen.add(vid)
            extra_ids = [(i, most_specific(t, name + ':' + i)) for i, t in sorted(lay.get(name, {}).items())
                         if i not in seen and i != root[0]]
            body = []
            for vid, typ, tag in rows:
                body.append(view_xml(vid, typ, 2, 'linear', None, ' android:tag="%s"' % tag if tag else ''))
            for vid, typ in extra_ids:
                body.append(view_xml(vid, typ, 2, 'linear'))
            inner = view_xml(None, 'android.widget.LinearLayout', 1, 'other', body)
            rt = tag_name(root[1])
            text = HEAD + '<%s%s\n    android:id="@+id/%s"\n    android:layout_width="match_parent"\n    android:layout_height="wrap_content"\n    android:tag="layout/%s_0">\n%s</%s>\n' % (
                rt, NS, root[0], name, inner, rt)
            write(path, text)
            made.append(name)
            continue
        views = lay.get(name, {})
        types = {i: most_specific(t, name + ':' + i) for i, t in views.items()}
        ps = dict(parents.get(name, {}))
        ps.update(NEST.get(name, {}))
        # radio buttons go into the layout's radio group
        groups = [i for i, t in types.items() if t == 'android.widget.RadioGroup']
        if len(groups) == 1:
            for i, t in types.items():
                if t == 'android.widget.RadioButton':
                    ps.setdefault(i, groups[0])
        # a child whose parent is not a ViewGroup stays at top level
        for c, p in list(ps.items()):
            if not p.startswith('#') and (p not in types or not any(
                    a in ('android.view.ViewGroup',) for a in ancestors(types[p])) and types[p] not in BIGGROUPS):
                del ps[c]
        body = render_tree(sorted(types), types, ps, 1, 'linear')
        for vid, fq in EXTRA.get(name, []):
            if vid not in types:
                body.append(view_xml(vid, fq, 1, 'linear'))
        text = HEAD + '<LinearLayout%s\n    android:layout_width="match_parent"\n    android:layout_height="%s"\n    android:orientation="vertical">\n%s</LinearLayout>\n' % (
            NS, 'match_parent' if name in FULL else 'wrap_content', ''.join(body))
        write(path, text)
        made.append(name)
    print('layouts written:', len(made))

BIGGROUPS = {'io.codetail.widget.RevealFrameLayout', 'com.google.android.material.textfield.TextInputLayout'}
if __name__ == "__main__":
    main()
