// Placeholder media maker for the stand-ins (not app code): writes, for every name listed in a
// files.txt, a small real file of the kind its extension says (.jpg: a solid-colour baseline JPEG;
// .pdf: a one-page PDF; .mp4: a tiny ISO-BMFF placeholder), so the FTP and HTTPS stand-ins have
// something to serve without binaries in git. A line ending in "/" makes a folder; "#" starts a comment.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

function colourOf(name) {
  const h = crypto.createHash('md5').update(name).digest();
  return [h[0], h[1], h[2]];
}

// Canonical Huffman codes from the DHT counts/values.
function huffCodes(counts, values) {
  const codes = {};
  let code = 0, k = 0;
  for (let len = 1; len <= 16; len++) {
    for (let i = 0; i < counts[len - 1]; i++) codes[values[k++]] = [code++, len];
    code <<= 1;
  }
  return codes;
}

// 16x16 solid-colour JPEG, 3 components without subsampling, quantisation all 1s.
function jpeg([r, g, b]) {
  const W = 16, H = 16;
  const ycc = [
    0.299 * r + 0.587 * g + 0.114 * b,
    128 - 0.168736 * r - 0.331264 * g + 0.5 * b,
    128 + 0.5 * r - 0.418688 * g - 0.081312 * b,
  ];
  const dcCounts = [0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0]; // standard luminance DC table
  const dcValues = [0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11];
  const acCounts = [1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]; // only EOB: every AC is zero
  const acValues = [0];
  const dc = huffCodes(dcCounts, dcValues), ac = huffCodes(acCounts, acValues);
  const out = [];
  let acc = 0, nbits = 0;
  const put = (val, len) => {
    for (let i = len - 1; i >= 0; i--) {
      acc = (acc << 1) | ((val >> i) & 1);
      if (++nbits === 8) { out.push(acc); if (acc === 0xff) out.push(0); acc = 0; nbits = 0; }
    }
  };
  const prev = [0, 0, 0];
  for (let mcu = 0; mcu < (W / 8) * (H / 8); mcu++) {
    for (let c = 0; c < 3; c++) {
      const v = Math.max(-1024, Math.min(1016, Math.round(8 * (ycc[c] - 128)))); // DC of a flat block
      const diff = v - prev[c]; prev[c] = v;
      const mag = Math.abs(diff), cat = mag === 0 ? 0 : Math.floor(Math.log2(mag)) + 1;
      put(...dc[cat]);
      if (cat) put(diff > 0 ? diff : diff + (1 << cat) - 1, cat);
      put(...ac[0]);
    }
  }
  if (nbits) put(0x7f, 8 - nbits);
  const seg = (marker, body) => [0xff, marker, (body.length + 2) >> 8, (body.length + 2) & 0xff, ...body];
  return Buffer.from([
    0xff, 0xd8,
    ...seg(0xe0, [0x4a, 0x46, 0x49, 0x46, 0, 1, 1, 0, 0, 1, 0, 1, 0, 0]),
    ...seg(0xdb, [0, ...new Array(64).fill(1)]),
    ...seg(0xc0, [8, 0, H, 0, W, 3, 1, 0x11, 0, 2, 0x11, 0, 3, 0x11, 0]),
    ...seg(0xc4, [0x00, ...dcCounts, ...dcValues, 0x10, ...acCounts, ...acValues]),
    ...seg(0xda, [3, 1, 0x00, 2, 0x00, 3, 0x00, 0, 63, 0]),
    ...out, 0xff, 0xd9,
  ]);
}

function pdf(title) {
  const text = ('Placeholder: ' + title).replace(/[^\x20-\x7e]/g, '?').replace(/([()\\])/g, '\\$1');
  const stream = `BT /F1 12 Tf 40 400 Td (${text}) Tj ET`;
  const objs = [
    '<< /Type /Catalog /Pages 2 0 R >>',
    '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
    `<< /Length ${stream.length} >>\nstream\n${stream}\nendstream`,
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
  ];
  let s = '%PDF-1.4\n';
  const offs = objs.map((o, i) => { const at = s.length; s += `${i + 1} 0 obj\n${o}\nendobj\n`; return at; });
  const xref = s.length;
  s += `xref\n0 ${objs.length + 1}\n0000000000 65535 f \n`;
  for (const o of offs) s += String(o).padStart(10, '0') + ' 00000 n \n';
  s += `trailer\n<< /Size ${objs.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(s, 'latin1');
}

function mp4(title) {
  const box = (type, body) => {
    const b = Buffer.alloc(8 + body.length);
    b.writeUInt32BE(b.length, 0); b.write(type, 4, 'latin1'); body.copy(b, 8); return b;
  };
  return Buffer.concat([
    box('ftyp', Buffer.from('isom\0\0\x02\0isommp41', 'latin1')),
    box('free', Buffer.from('placeholder video: ' + title + '\n')),
  ]);
}

function contentFor(name) {
  const ext = path.extname(name).toLowerCase();
  if (ext === '.jpg' || ext === '.jpeg') return jpeg(colourOf(name));
  if (ext === '.pdf') return pdf(path.basename(name));
  if (ext === '.mp4') return mp4(path.basename(name));
  return Buffer.from('placeholder: ' + name + '\n');
}

// listFile: a files.txt; root: where to write. decode: names are URL-encoded (decode %XX, keep "+").
function generate(listFile, root, decode) {
  const lines = fs.readFileSync(listFile, 'utf8').split('\n').map((l) => l.trim());
  for (const line of lines) {
    if (!line || line.startsWith('#')) continue;
    const name = decode ? decodeURIComponent(line) : line;
    const target = path.resolve(root, name);
    if (!target.startsWith(path.resolve(root) + path.sep)) throw new Error('bad name ' + line);
    if (name.endsWith('/')) { fs.mkdirSync(target, { recursive: true }); continue; }
    fs.mkdirSync(path.dirname(target), { recursive: true });
    if (!fs.existsSync(target)) fs.writeFileSync(target, contentFor(name));
  }
}

module.exports = { generate, jpeg, pdf, mp4 };
