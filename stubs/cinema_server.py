#!/usr/bin/env python3
"""A small stand-in for the cinema server that the phone app talks to; it serves
the catalogue from cinema_data.json, logins, favourites, QR sessions and progress,
and placeholder media.

Standard library only. All state (tokens, favourites, QR sessions, progress) lives
in memory and is lost when the process ends.

    python3 stubs/cinema_server.py [--host 127.0.0.1] [--port 8080] [--data PATH]
                                   [--qr-ttl 300] [--poll-interval 1]

Port 0 picks a free port. When ready it prints one line, `listening on
http://HOST:PORT/`, to stdout.
"""
import argparse
import json
import os
import re
import secrets
import signal
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MAX_BODY = 1 << 20


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def number(x):
    """1.0 -> 1, so that clients reading an int field are happy."""
    return int(x) if float(x).is_integer() else x


class State:
    """Catalogue (read-only) plus the mutable per-run state, guarded by one lock."""

    def __init__(self, data, qr_ttl, poll_interval):
        self.users = {u["username"]: u for u in data["users"]}
        self.movies = data["movies"]
        self.movie_by_id = {m["id"]: m for m in self.movies}
        self.track_by_id = {t["id"]: t for m in self.movies for t in m["tracks"]}
        self.qr_ttl, self.poll_interval = qr_ttl, poll_interval
        self.lock = threading.Lock()
        self.tokens = {}      # token -> user id
        self.favorites = {}   # user id -> [movie id, ...] in the order added
        self.qr = {}          # qr id -> {"created", "user_id", "token"}
        self.progress = {}    # user id -> {track id: {"track_id", "position_ms", "duration_ms"}}

    def issue_token(self, user_id):  # caller holds the lock
        token = secrets.token_hex(32)
        self.tokens[token] = user_id
        return token

    def qr_session(self, qr_id):  # caller holds the lock
        session = self.qr.get(qr_id)
        if session is None:
            raise HttpError(404, "not found")
        if time.monotonic() - session["created"] > self.qr_ttl:
            raise HttpError(410, "expired")
        return session


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], ConnectionError):  # hang-ups are normal
            super().handle_error(request, client_address)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "CinemaStub/1.0"
    state = None   # set in main()
    media = None   # {"video": bytes, "poster": bytes}

    # ---- plumbing -------------------------------------------------------

    def log_message(self, format, *args):
        pass

    def dispatch(self):
        method = self.command
        try:
            url = urlsplit(self.path)
            self.query = parse_qs(url.query)
            self.body = self.read_body()
            allowed = False
            for route_method, pattern, func in ROUTES:
                match = re.fullmatch(pattern, url.path)
                if not match:
                    continue
                if route_method == method or (route_method == "GET" and method == "HEAD"):
                    return func(self, *match.groups())
                allowed = True
            raise HttpError(405, "method not allowed") if allowed else HttpError(404, "not found")
        except HttpError as e:
            self.send_json({"error": e.message}, e.status)
        except ConnectionError:  # the client went away (players do this when seeking)
            self.close_connection = True
        except Exception as e:  # keep the stub alive and tell the caller
            self.send_json({"error": "internal error: %s" % e}, 500)

    do_GET = do_HEAD = do_POST = do_DELETE = dispatch

    def read_body(self):
        try:
            length = int(self.headers.get("Content-Length") or 0)
        except ValueError:
            self.close_connection = True
            raise HttpError(400, "bad content-length")
        if length > MAX_BODY:
            self.close_connection = True
            raise HttpError(413, "body too large")
        return self.rfile.read(length) if length > 0 else b""

    def json_body(self):
        try:
            body = json.loads(self.body.decode("utf-8") or "null")
        except (UnicodeDecodeError, ValueError):
            raise HttpError(400, "bad json")
        if not isinstance(body, dict):
            raise HttpError(400, "body must be a json object")
        return body

    def send_json(self, obj, status=200):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        if status == 401:
            self.send_header("WWW-Authenticate", "Bearer")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def send_bytes(self, data, content_type, ranges=False):
        start, end, status = 0, len(data) - 1, 200
        header = self.headers.get("Range") if ranges else None
        match = re.fullmatch(r"bytes=(\d*)-(\d*)", (header or "").strip())
        if match and match.group(1) + match.group(2):
            first, last = match.groups()
            if first:
                start, end = int(first), min(int(last), end) if last else end
            else:  # suffix form "bytes=-N": the last N bytes
                start = max(len(data) - int(last), 0)
            if start >= len(data) or start > end:
                self.send_response(416)
                self.send_header("Content-Range", "bytes */%d" % len(data))
                self.send_header("Content-Length", "0")
                self.end_headers()
                return
            status = 206
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(end - start + 1))
        if ranges:
            self.send_header("Accept-Ranges", "bytes")
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data[start:end + 1])

    def base(self):
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        return "http://%s/" % host

    def user_id(self):
        """The user behind the bearer token, or 401. Caller holds the lock."""
        auth = self.headers.get("Authorization") or ""
        scheme, _, token = auth.partition(" ")
        user_id = self.state.tokens.get(token.strip()) if scheme.lower() == "bearer" else None
        if user_id is None:
            raise HttpError(401, "unauthorized")
        return user_id

    def movie(self, movie_id):
        movie = self.state.movie_by_id.get(int(movie_id))
        if movie is None:
            raise HttpError(404, "not found")
        return movie

    def summary(self, m):
        return {"id": m["id"], "title": m["title"], "year": m["year"], "genre": m["genre"],
                "description": m["description"],
                "poster_url": self.base() + "posters/%d.png" % m["id"] if m["poster"] else None,
                "series": m["series"]}

    def flag(self, name):
        return (self.query.get(name) or [""])[-1].lower() in ("true", "1")

    # ---- catalogue and media --------------------------------------------

    def movies_list(self):
        adult, unpublished = self.flag("include_adult"), self.flag("include_unpublished")
        movies = [self.summary(m) for m in self.state.movies
                  if (adult or not m["adult"]) and (unpublished or m["published"])]
        self.send_json({"movies": movies})

    def movie_detail(self, movie_id):
        m, base = self.movie(movie_id), self.base()
        tracks = [{"id": t["id"], "season": t["season"], "episode": t["episode"],
                   "translation": t["translation"],
                   "video_url": base + "media/track-%d.mp4" % t["id"] if t["video"] else None}
                  for t in m["tracks"]]
        trailer = base + "media/trailer-%d.mp4" % m["id"] if m["trailer"] else None
        self.send_json({"movie": self.summary(m), "tracks": tracks, "trailer_url": trailer})

    def poster(self, movie_id):
        if not self.movie(movie_id)["poster"]:
            raise HttpError(404, "not found")
        self.send_bytes(self.media["poster"], "image/png")

    def video(self, kind, item_id):
        if kind == "track":
            playable = (self.state.track_by_id.get(int(item_id)) or {}).get("video")
        else:
            playable = self.movie(item_id)["trailer"]
        if not playable:
            raise HttpError(404, "not found")
        self.send_bytes(self.media["video"], "video/mp4", ranges=True)

    # ---- auth -------------------------------------------------------------

    def login(self):
        body = self.json_body()
        username, password = body.get("username"), body.get("password")
        if not isinstance(username, str) or not isinstance(password, str):
            raise HttpError(400, "username and password required")
        user = self.state.users.get(username)
        if user is None or user["password"] != password:
            raise HttpError(401, "invalid credentials")
        with self.state.lock:
            token = self.state.issue_token(user["id"])
        self.send_json({"token": token, "token_type": "Bearer",
                        "user": {"id": user["id"], "username": user["username"]}})

    def logout(self):
        with self.state.lock:
            self.user_id()
            token = self.headers["Authorization"].partition(" ")[2].strip()
            self.state.tokens.pop(token, None)
        self.send_json({"success": True})

    # ---- favourites ---------------------------------------------------------

    def favorites_list(self):
        with self.state.lock:
            ids = list(self.state.favorites.get(self.user_id(), []))
        self.send_json({"movie_ids": ids})

    def favorite_change(self, movie_id):  # POST adds, DELETE removes
        with self.state.lock:
            favorites = self.state.favorites.setdefault(self.user_id(), [])
            movie_id = self.movie(movie_id)["id"]
            if self.command == "POST" and movie_id not in favorites:
                favorites.append(movie_id)
            elif self.command == "DELETE" and movie_id in favorites:
                favorites.remove(movie_id)
        self.send_json({"success": True})

    # ---- QR login -----------------------------------------------------------

    def qr_create(self):
        qr_id = secrets.token_urlsafe(16)
        with self.state.lock:
            self.state.qr[qr_id] = {"created": time.monotonic(), "user_id": None, "token": None}
        self.send_json({"qr_id": qr_id, "confirm_url": self.base() + "qr/" + qr_id,
                        "expires_in": number(self.state.qr_ttl),
                        "poll_interval": number(self.state.poll_interval)})

    def qr_poll(self, qr_id):
        with self.state.lock:
            session = self.state.qr_session(qr_id)
            token = session["token"]
        if token is None:
            self.send_json({"status": "pending", "token": None})
        else:
            self.send_json({"status": "confirmed", "token": token, "token_type": "Bearer"})

    def qr_confirm(self, qr_id):
        with self.state.lock:
            user_id = self.user_id()
            session = self.state.qr_session(qr_id)
            if session["token"] is None:  # a second confirm keeps the first token
                session["user_id"] = user_id
                session["token"] = self.state.issue_token(user_id)
        self.send_json({"success": True})

    # ---- progress -----------------------------------------------------------

    def progress_list(self):
        with self.state.lock:
            items = [dict(i) for i in self.state.progress.get(self.user_id(), {}).values()]
        self.send_json({"items": items})

    def progress_save(self):
        with self.state.lock:
            user_id = self.user_id()
        body = self.json_body()
        item = {}
        for key in ("track_id", "position_ms", "duration_ms"):
            value = body.get(key)
            if type(value) is not int or value < 0:
                raise HttpError(400, "%s must be a non-negative integer" % key)
            item[key] = value
        if item["track_id"] not in self.state.track_by_id:
            raise HttpError(404, "not found")
        with self.state.lock:
            self.state.progress.setdefault(user_id, {})[item["track_id"]] = item
        self.send_json({"success": True})


ROUTES = [
    ("GET", r"/api/movies", Handler.movies_list),
    ("GET", r"/api/movies/(\d+)", Handler.movie_detail),
    ("GET", r"/posters/(\d+)\.png", Handler.poster),
    ("GET", r"/media/(track|trailer)-(\d+)\.mp4", Handler.video),
    ("POST", r"/api/auth/login", Handler.login),
    ("POST", r"/api/auth/logout", Handler.logout),
    ("GET", r"/api/favorites", Handler.favorites_list),
    ("POST", r"/api/favorites/(\d+)", Handler.favorite_change),
    ("DELETE", r"/api/favorites/(\d+)", Handler.favorite_change),
    ("POST", r"/api/qr", Handler.qr_create),
    ("GET", r"/api/qr/([A-Za-z0-9_-]+)", Handler.qr_poll),
    ("POST", r"/api/qr/([A-Za-z0-9_-]+)/confirm", Handler.qr_confirm),
    ("GET", r"/api/progress", Handler.progress_list),
    ("POST", r"/api/progress", Handler.progress_save),
]


def main():
    parser = argparse.ArgumentParser(description="Stand-in cinema server for the app's tests.")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8080, help="0 = any free port")
    parser.add_argument("--data", default=os.path.join(HERE, "cinema_data.json"))
    parser.add_argument("--qr-ttl", type=float, default=300, help="seconds a QR session lives")
    parser.add_argument("--poll-interval", type=float, default=1, help="seconds, told to clients")
    args = parser.parse_args()

    with open(args.data, encoding="utf-8") as f:
        data = json.load(f)
    media_dir = os.path.join(HERE, "media")
    with open(os.path.join(media_dir, "placeholder.mp4"), "rb") as f:
        video = f.read()
    with open(os.path.join(media_dir, "poster.png"), "rb") as f:
        poster = f.read()

    Handler.state = State(data, args.qr_ttl, args.poll_interval)
    Handler.media = {"video": video, "poster": poster}
    server = Server((args.host, args.port), Handler)
    for sig in (signal.SIGTERM, signal.SIGINT):  # SIGINT may be ignored in background jobs
        signal.signal(sig, lambda *_: sys.exit(0))
    host, port = server.server_address[:2]
    print("listening on http://%s:%d/" % (host, port), flush=True)
    try:
        server.serve_forever()
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
