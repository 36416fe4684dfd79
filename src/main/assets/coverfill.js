/*
 * Fills a cover template (ifax-*.pdf) with the values the app passes to createPdf and hands
 * the finished PDF to AndroidFunction.getBytesFromFiles. Two call forms reach it:
 *  SendFax_new (22 values): pdf, checked, unchecked, logo, logoMode, font, boldFont,
 *    faxHint, fax, toHint, to, fromHint, from, subjectHint, subject, date, pages, comments,
 *    urgent, reply, review, comment        (logoMode 2 = logo reset: no logo)
 *  Preview_template (25 values): pdf, checked, unchecked, logo, imageType, font, boldFont,
 *    faxHint, fax, toHint, to, fromHint, from, subjectHint, subject, date, pages,
 *    line1, line2, line3, line4, urgent, reply, review, comment
 * The values are laid over the template page at the places its labels and boxes leave for
 * them (tools/resgen/gen_templates.py draws the same coordinates). The fonts are not
 * embedded: the page uses the template's Helvetica.
 */
function createPdf() {
    var a = Array.prototype.slice.call(arguments).map(function (v) { return v === null || v === undefined ? '' : String(v); });
    var v = {
        pdf: a[0], logo: a[3], logoMode: a[4],
        faxHint: a[7], fax: a[8], toHint: a[9], to: a[10], fromHint: a[11], from: a[12],
        subHint: a[13], sub: a[14], date: a[15], pages: a[16]
    };
    var checks;
    if (a.length >= 25) {
        v.comments = [a[17], a[18], a[19], a[20]].join('\n');
        checks = a.slice(21, 25);
        v.logoMode = '1';
    } else {
        v.comments = a[17];
        checks = a.slice(18, 22);
    }
    var on = function (s) { s = String(s || '').trim().toLowerCase(); return s !== '' && s !== '0' && s !== 'false' && s !== 'null'; };

    var T = PdfWriter.text;
    var c = '0 0 0 rg\n';
    var rows = [[v.faxHint, v.fax, 640], [v.toHint, v.to, 612], [v.fromHint, v.from, 584], [v.subHint, v.sub, 556]];
    rows.forEach(function (r) {
        if (r[0]) c += T(60, r[2], 11, 'F2', r[0]);
        c += T(170, r[2], 11, 'F1', r[1]);
    });
    c += T(170, 528, 11, 'F1', v.date);
    c += T(170, 500, 11, 'F1', v.pages);
    [60, 190, 320, 450].forEach(function (x, i) {
        if (on(checks[i])) c += (x + 2) + ' 452 8 8 re f\n';
    });
    var lines = String(v.comments).split('\n');
    var y = 388;
    for (var i = 0; i < lines.length && y > 60; i++) {
        if (lines[i] !== '' || i > 0) { c += T(60, y, 11, 'F1', lines[i]); y -= 16; }
    }

    var finish = function (jpeg) {
        var objs = {};
        var xo = '';
        if (jpeg) {
            var s = Math.min(140 / jpeg.w, 60 / jpeg.h);
            var w = (jpeg.w * s).toFixed(2), h = (jpeg.h * s).toFixed(2);
            c += 'q ' + w + ' 0 0 ' + h + ' 432 722 cm /Im1 Do Q\n';
            objs[8] = PdfWriter.imageObject(jpeg);
            xo = ' /XObject << /Im1 8 0 R >>';
        }
        objs[7] = PdfWriter.streamObject(c);
        objs[3] = '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents [4 0 R 7 0 R]' +
            ' /Resources << /Font << /F1 5 0 R /F2 6 0 R >>' + xo + ' >> >>';
        var out = PdfWriter.update(PdfWriter.b64ToBytes(v.pdf), objs);
        AndroidFunction.getBytesFromFiles(PdfWriter.toArray(out));
    };
    if (v.logoMode !== '2' && v.logo) PdfWriter.toJpeg(v.logo, finish); else finish(null);
}
