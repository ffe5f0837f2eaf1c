#!/usr/bin/env python3
"""Stand-in for the app's server http://app.example/, which can't be had here.

Answers the app's requests from data.json (re-read on every request, so a run or test can edit it):
  /update/update.php            -> the "update" object (versioncode, versionname, isforceupdate, yinsi_version)
  /guanggao/guanggao.php?channel=  -> the "guanggao" object (adtype, isshow, isonlyone, isshowmyad, versioncode)
  /fankui/fankui.php?fankui=    -> appends the text to the feedback log (one JSON string a line), answers ok
  /privacy.html, /yhxy.html     -> the pages beside this file
The hosts file beside it points app.example at this machine.
Usage: python3 server.py [--port 80] [--data data.json] [--feedback feedback.log] [--host localhost]
"""
import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PAGES = {'/privacy.html', '/yhxy.html'}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == '/update/update.php':
            self.answer_json(self.server.section('update'))
        elif url.path == '/guanggao/guanggao.php':
            self.answer_json(self.server.section('guanggao'))
        elif url.path == '/fankui/fankui.php':
            text = parse_qs(url.query, keep_blank_values=True).get('fankui', [''])[0]
            if not text:
                self.answer(400, 'text/plain; charset=utf-8', b'empty')
                return
            with open(self.server.feedback, 'a', encoding='utf-8') as f:
                f.write(json.dumps(text, ensure_ascii=False) + '\n')
            self.answer_json({'result': 'ok'})
        elif url.path in PAGES:
            with open(os.path.join(HERE, url.path[1:]), 'rb') as f:
                self.answer(200, 'text/html; charset=utf-8', f.read())
        else:
            self.answer(404, 'text/plain; charset=utf-8', b'not found')

    def answer_json(self, obj):
        self.answer(200, 'application/json; charset=utf-8', json.dumps(obj, ensure_ascii=False).encode('utf-8'))

    def answer(self, code, ctype, body):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


class Server(ThreadingHTTPServer):
    def section(self, name):
        with open(self.data, encoding='utf-8') as f:
            return json.load(f)[name]


def main():
    p = argparse.ArgumentParser(description='stand-in for http://app.example/')
    p.add_argument('--port', type=int, default=80)
    p.add_argument('--host', default='localhost')
    p.add_argument('--data', default=os.path.join(HERE, 'data.json'))
    p.add_argument('--feedback', default=os.path.join(HERE, 'feedback.log'))
    a = p.parse_args()
    server = Server((a.host, a.port), Handler)
    server.data, server.feedback = a.data, a.feedback
    print('serving app.example on port %d' % a.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
