// HTTPS course host stand-in (not app code): a static file server (node https) on 127.0.0.1:443
// answering for courses.example and storage.example with the self-signed certificate that
// stubs/start.sh makes (stubs/https/cert.pem, key.pem). Serves stubs/https/root/ (GET and HEAD;
// %XX in the path is decoded, "+" is kept as is); the placeholder files named in
// stubs/https/files.txt are generated there at start.
'use strict';
const fs = require('fs');
const path = require('path');
const https = require('https');
const { generate } = require('../placeholders');

const root = path.join(__dirname, 'root');
generate(path.join(__dirname, 'files.txt'), root, true);

const types = { '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.png': 'image/png', '.pdf': 'application/pdf',
  '.mp4': 'video/mp4', '.mp3': 'audio/mpeg', '.txt': 'text/plain; charset=utf-8' };

function send(res, code, text) {
  res.writeHead(code, { 'Content-Type': 'text/plain; charset=utf-8' });
  res.end(text + '\n');
}

const server = https.createServer({
  key: fs.readFileSync(path.join(__dirname, 'key.pem')),
  cert: fs.readFileSync(path.join(__dirname, 'cert.pem')),
}, (req, res) => {
  if (req.method !== 'GET' && req.method !== 'HEAD') return send(res, 405, 'method not allowed');
  let rel;
  try {
    rel = decodeURIComponent(new URL(req.url, 'https://localhost').pathname);
  } catch (e) {
    return send(res, 400, 'bad path');
  }
  const file = path.resolve(root, '.' + rel);
  if (!file.startsWith(root + path.sep)) return send(res, 403, 'forbidden');
  fs.stat(file, (err, st) => {
    if (err || !st.isFile()) return send(res, 404, 'not found: ' + rel);
    res.writeHead(200, {
      'Content-Type': types[path.extname(file).toLowerCase()] || 'application/octet-stream',
      'Content-Length': st.size,
    });
    if (req.method === 'HEAD') return res.end();
    fs.createReadStream(file).pipe(res);
  });
  console.log(new Date().toISOString(), req.headers.host, req.method, req.url);
});

server.listen(443, '127.0.0.1', () => console.log('https file server on https://127.0.0.1:443, root ' + root));
