// FTP media host stand-in (not app code): ftp-srv on 127.0.0.1:21, passive mode on 127.0.0.1
// ports 30000-30049, accepting only the four user/password pairs written in the app's
// connectToFTPServer methods, serving stubs/ftp/root/ read-only. The placeholder media named in
// stubs/ftp/files.txt are generated into root/ at start. Started by stubs/start.sh.
'use strict';
const path = require('path');
const FtpSrv = require('ftp-srv');
const { generate } = require('../placeholders');

const root = path.join(__dirname, 'root');
generate(path.join(__dirname, 'files.txt'), root, false);

const users = {
  YOUR_FTP_USER: 'YOUR_FTP_PASSWORD', // WorkoutTrackerActivity (ftp.videohost.example)
  FTP_USERNAME: 'FTP_PASSWORD', // ExerciseTrackerActivity (ftp.workout-server.example)
  FTP_USER: 'FTP_PASSWORD', // ExerciseActivity (ftp.server.example)
  ftp_user: 'YOUR_FTP_PASSWORD', // ProTipsExerciseActivity (ftp.video-host.example)
};

const server = new FtpSrv({
  url: 'ftp://127.0.0.1:21',
  pasv_url: '127.0.0.1',
  pasv_min: 30000,
  pasv_max: 30049,
  greeting: 'workout tracker media stand-in',
  blacklist: ['STOR', 'APPE', 'STOU', 'DELE', 'RMD', 'XRMD', 'MKD', 'XMKD', 'RNFR', 'RNTO', 'SITE'],
});

server.on('login', ({ username, password }, resolve, reject) => {
  if (Object.prototype.hasOwnProperty.call(users, username) && users[username] === password) {
    resolve({ root });
  } else {
    reject(new Error('Login incorrect'));
  }
});
server.on('client-error', ({ context, error }) => console.error('ftp client error', context, error && error.message));

server.listen().then(() => console.log('ftp-srv listening on ftp://127.0.0.1:21, root ' + root));
