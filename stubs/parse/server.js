// Parse backend stand-in (not app code): the real npm parse-server on the local PostgreSQL,
// with the app's own app id and client key, at http://127.0.0.1:1337/parse. Started by stubs/start.sh.
'use strict';
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const config = {
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'workouttracker-stub-master-key',
  databaseURI: process.env.PARSE_DATABASE_URI
    || 'postgres://parse:parse@127.0.0.1:5432/workouttracker_parse',
  serverURL: 'http://127.0.0.1:1337/parse',
  allowClientClassCreation: true,
  logsFolder: path.join(__dirname, '..', '.run', 'parse-logs'),
};

(async () => {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(1337, '127.0.0.1', () => console.log('parse-server listening on http://127.0.0.1:1337/parse'));
})().catch((e) => { console.error(e); process.exit(1); });
