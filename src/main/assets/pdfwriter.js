/*
 * Writes PDF files by hand for the pages the app loads in a WebView (no PDF library):
 * a new document of text lines and JPEG images, and an incremental update that lays text
 * and a logo over page 1 of a cover template (ifax-*.pdf: object 3 is its page, 4 its
 * content, 5 and 6 the Helvetica fonts; see tools/resgen/gen_templates.py).
 * Text is drawn in the standard Helvetica fonts (WinAnsi); characters outside Latin-1 print as '?'.
 */
var PdfWriter = (function () {
    function strBytes(s) {
        var out = new Uint8Array(s.length);
        for (var i = 0; i < s.length; i++) out[i] = s.charCodeAt(i) & 0xff;
        return out;
    }

    function clean(s) {
        s = (s === null || s === undefined) ? '' : String(s);
        var out = '';
        for (var i = 0; i < s.length; i++) {
            var c = s.charCodeAt(i);
            if (c === 13) continue;
            out += (c > 255) ? '?' : s.charAt(i);
        }
        return out;
    }

    function esc(s) {
        return clean(s).replace(/\\/g, '\\\\').replace(/\(/g, '\\(').replace(/\)/g, '\\)');
    }

    function text(x, y, size, font, s) {
        return 'BT /' + font + ' ' + size + ' Tf ' + x + ' ' + y + ' Td (' + esc(s) + ') Tj ET\n';
    }

    function Out() { this.parts = []; this.length = 0; }
    Out.prototype.add = function (x) {
        var b = (typeof x === 'string') ? strBytes(x) : x;
        this.parts.push(b);
        this.length += b.length;
    };
    Out.prototype.bytes = function () {
        var all = new Uint8Array(this.length), at = 0;
        for (var i = 0; i < this.parts.length; i++) { all.set(this.parts[i], at); at += this.parts[i].length; }
        return all;
    };

    function b64ToBytes(b64) {
        var bin = atob(String(b64 || '').replace(/\s+/g, ''));
        return strBytes(bin);
    }

    function bytesToB64(bytes) {
        var s = '';
        for (var i = 0; i < bytes.length; i += 0x8000) {
            s += String.fromCharCode.apply(null, bytes.subarray(i, i + 0x8000));
        }
        return btoa(s);
    }

    function toArray(bytes) {
        var a = new Array(bytes.length);
        for (var i = 0; i < bytes.length; i++) a[i] = bytes[i] > 127 ? bytes[i] - 256 : bytes[i];
        return a;
    }

    /* Any image the WebView can show (PNG, JPEG, ...) as JPEG bytes with its size, through a canvas. */
    function toJpeg(b64, done) {
        var raw = String(b64 || '').replace(/\s+/g, '');
        if (!raw) { done(null); return; }
        var head = raw.substring(0, 8);
        var mime = head.indexOf('iVBOR') === 0 ? 'image/png' : (head.indexOf('/9j/') === 0 ? 'image/jpeg' : 'image/*');
        var img = new Image();
        img.onload = function () {
            var c = document.createElement('canvas');
            c.width = img.naturalWidth; c.height = img.naturalHeight;
            var g = c.getContext('2d');
            g.fillStyle = '#ffffff'; g.fillRect(0, 0, c.width, c.height);
            g.drawImage(img, 0, 0);
            var url = c.toDataURL('image/jpeg', 0.92);
            done({ bytes: b64ToBytes(url.substring(url.indexOf(',') + 1)), w: c.width, h: c.height });
        };
        img.onerror = function () { done(null); };
        img.src = 'data:' + mime + ';base64,' + raw;
    }

    function imageObject(jpeg) {
        var o = new Out();
        o.add('<< /Type /XObject /Subtype /Image /Width ' + jpeg.w + ' /Height ' + jpeg.h +
            ' /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ' + jpeg.bytes.length + ' >>\nstream\n');
        o.add(jpeg.bytes);
        o.add('\nendstream');
        return o.bytes();
    }

    function streamObject(content) {
        var b = strBytes(content);
        var o = new Out();
        o.add('<< /Length ' + b.length + ' >>\nstream\n');
        o.add(b);
        o.add('\nendstream');
        return o.bytes();
    }

    function pad10(n) { var s = String(n); while (s.length < 10) s = '0' + s; return s; }

    /* A new document. pages: [{content: '...', images: {Im1: jpeg, ...}}], US Letter. */
    function newDocument(pages) {
        var objs = {};   // number -> bytes or string
        var next = 5;
        var kids = [];
        objs[3] = '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>';
        objs[4] = '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>';
        for (var p = 0; p < pages.length; p++) {
            var pageNo = next++, contentNo = next++;
            var xo = '';
            var imgs = pages[p].images || {};
            for (var name in imgs) {
                if (!imgs[name]) continue;
                var imgNo = next++;
                objs[imgNo] = imageObject(imgs[name]);
                xo += '/' + name + ' ' + imgNo + ' 0 R ';
            }
            objs[contentNo] = streamObject(pages[p].content);
            objs[pageNo] = '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents ' + contentNo +
                ' 0 R /Resources << /Font << /F1 3 0 R /F2 4 0 R >>' + (xo ? ' /XObject << ' + xo + '>>' : '') + ' >> >>';
            kids.push(pageNo + ' 0 R');
        }
        objs[1] = '<< /Type /Catalog /Pages 2 0 R >>';
        objs[2] = '<< /Type /Pages /Kids [' + kids.join(' ') + '] /Count ' + kids.length + ' >>';
        var out = new Out();
        out.add('%PDF-1.4\n%\xe2\xe3\xcf\xd3\n');
        var offsets = [];
        for (var n = 1; n < next; n++) {
            offsets[n] = out.length;
            out.add(n + ' 0 obj\n'); out.add(objs[n]); out.add('\nendobj\n');
        }
        var xref = out.length;
        var x = 'xref\n0 ' + next + '\n0000000000 65535 f \n';
        for (var k = 1; k < next; k++) x += pad10(offsets[k]) + ' 00000 n \n';
        out.add(x + 'trailer\n<< /Size ' + next + ' /Root 1 0 R >>\nstartxref\n' + xref + '\n%%EOF\n');
        return out.bytes();
    }

    /* Appends objects (number -> bytes/string) to an existing PDF as an incremental update. */
    function update(orig, objs) {
        var tail = '';
        for (var i = Math.max(0, orig.length - 1024); i < orig.length; i++) tail += String.fromCharCode(orig[i]);
        var prev = parseInt(/startxref\s+(\d+)/.exec(tail.substring(tail.lastIndexOf('startxref')))[1], 10);
        var size = parseInt(/\/Size\s+(\d+)/.exec(tail.substring(tail.lastIndexOf('trailer')))[1], 10);
        var out = new Out();
        out.add(orig);
        if (orig[orig.length - 1] !== 10) out.add('\n');
        var nums = Object.keys(objs).map(Number).sort(function (a, b) { return a - b; });
        var offsets = {};
        for (var j = 0; j < nums.length; j++) {
            offsets[nums[j]] = out.length;
            out.add(nums[j] + ' 0 obj\n'); out.add(objs[nums[j]]); out.add('\nendobj\n');
            if (nums[j] >= size) size = nums[j] + 1;
        }
        var xref = out.length;
        var x = 'xref\n';
        for (var k = 0; k < nums.length; k++) x += nums[k] + ' 1\n' + pad10(offsets[nums[k]]) + ' 00000 n \n';
        out.add(x + 'trailer\n<< /Size ' + size + ' /Root 1 0 R /Prev ' + prev + ' >>\nstartxref\n' + xref + '\n%%EOF\n');
        return out.bytes();
    }

    return {
        text: text, clean: clean, toJpeg: toJpeg, b64ToBytes: b64ToBytes, bytesToB64: bytesToB64,
        toArray: toArray, newDocument: newDocument, update: update, imageObject: imageObject,
        streamObject: streamObject
    };
})();
