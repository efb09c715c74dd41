#!/usr/bin/env python3
"""Stands in for the app's server (api.example, news.example, reader.example, client.example,
app.example): the JSON API under /ipa/ plus the images and APKs its data names, over http on
127.0.0.1:80 and https on 127.0.0.1:443, with the data of seed.json held in memory.

Usage: python3 server.py --tls DIR [--parent-pid PID] [--seed FILE]
DIR holds server.crt and server.key (make_tls.sh makes them). With --parent-pid the server exits
by itself once that process is gone.
"""
import argparse
import base64
import binascii
import hashlib
import io
import json
import os
import re
import secrets
import ssl
import struct
import sys
import threading
import time
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

MD5_SALT = "YOUR_MD5_SALT"


def now_string():
    return time.strftime("%Y-%m-%d %H:%M", time.localtime())


class Store:
    """The server's data: seed.json in memory, changed by the POST routes."""

    def __init__(self, seed):
        self.lock = threading.RLock()
        self.page_size = seed["page_size"]
        self.categories = {int(k): v for k, v in seed["categories"].items()}
        self.users = {u["id"]: dict(u, weibo=None) for u in seed["users"]}
        self.weibo_accounts = {w["uid"]: w for w in seed["weibo_accounts"]}
        self.articles = {a["id"]: a for a in seed["articles"]}
        self.comments = list(seed["comments"])
        self.favorites = list(seed["favorites"])
        self.forum = seed["forum"]
        self.ads = seed["ads"]
        self.client = seed["client"]
        self.sessions = {}
        self.avatars = {}
        urls = [c["download_url"] for c in self.client.values()]
        urls += [a["apps"]["download_url"] for a in self.articles.values() if a.get("apps")]
        self.downloads = {urlsplit(u).path for u in urls if u}

    # ---- JSON shapes, as the app's parsing code reads them ----
    @staticmethod
    def newest_first(rows):
        return sorted(reversed(rows), key=lambda r: r["created"], reverse=True)

    def comment_count(self, aid):
        return sum(1 for c in self.comments if c["article"] == aid)

    def article_item(self, a):
        author = self.users[a["author"]]
        banner = "http://app.example/images/banner_%d" % a["id"]
        return {
            "id": a["id"], "title": a["title"], "description": a["description"],
            "published": a["published"], "modified": a["published"] + 3600,
            "views": a["views"], "comment_count": self.comment_count(a["id"]),
            "icon_url": a["icon_url"],
            "icon": {"thumb_url": a["icon_url"]} if a["icon_url"] else {},
            "banner": {"thumb_url": banner + "_thumb.png", "thumb_url_800": banner + ".png"},
            "category": {"id": a["cid"], "name": self.categories[a["cid"]], "tag": a["tag"]},
            "user": {"id": author["id"], "nickname": author["nickname"], "avatar": author["avatar"]},
        }

    def article_detail(self, a):
        item = self.article_item(a)
        item["content"] = a["content"]
        item["apps"] = a.get("apps")
        return item

    def user_json(self, u, session=None):
        oauth = []
        if u["weibo"]:
            oauth.append({"type": "weibo", "uid": u["weibo"]["uid"], "token": u["weibo"]["access_token"]})
        return {"id": u["id"], "email": u["email"], "session_id": session,
                "metas": {"nickname": u["nickname"], "bio": u["bio"]},
                "avatar": {"thumb_url": u["avatar"]}, "user_oauth": oauth}

    def comment_user(self, uid):
        u = self.users.get(uid)
        if u is None:
            return {"avatar": None, "metas": None}
        return {"id": uid, "avatar": {"thumb_url": u["avatar"]}, "metas": {"nickname": u["nickname"]}}

    def new_session(self, u):
        token = secrets.token_hex(16)
        self.sessions[token] = u["id"]
        return token

    def session_user(self, token):
        return self.users.get(self.sessions.get(token or ""))

    # ---- GET routes ----
    def list_articles(self, q):
        found = sorted(self.articles.values(), key=lambda a: -a["published"])
        if q.get("cid"):
            found = [a for a in found if str(a["cid"]) == q["cid"]]
        if q.get("tags"):
            found = [a for a in found if a["tag"].lower() == q["tags"].lower()]
        if q.get("published_after"):
            found = [a for a in found if a["published"] > int(q["published_after"])]
        if q.get("published_before"):
            found = [a for a in found if a["published"] < int(q["published_before"])]
        if "keyword" in q:
            words = q["keyword"].lower().split()
            found = [a for a in found
                     if words and all(w in (a["title"] + " " + a["description"]).lower() for w in words)]
        start, count = 0, self.page_size
        if q.get("limit"):
            start, count = (int(x) for x in q["limit"].split(","))
        return {"total": len(found), "data": [self.article_item(a) for a in found[start:start + count]]}

    def ad(self, q):
        items = [{"title": i["title"], "link": i["link"], "content": i["content"],
                  "attachment": {"thumb_url": i["image"], "thumb_url_800": i["image"], "origin_url": i["image"]}}
                 for i in self.ads.get(q.get("slug", ""), [])]
        return [{"slug": q.get("slug", ""), "items": items}] if items else []

    def comment_list(self, q):
        aid = int(q.get("sid") or 0)
        found = [c for c in self.newest_first(self.comments) if c["article"] == aid]
        return {"total": len(found), "data": [
            {"content": c["content"], "created": c["created"], "user": self.comment_user(c["user"])} for c in found]}

    def user_lists(self, uid, kind):
        if kind == "article_list":
            data = [self.article_item(a) for a in sorted(self.articles.values(), key=lambda a: -a["published"])
                    if a["author"] == uid]
        elif kind == "article_favorite":
            data = [dict(self.article_item(self.articles[f["article"]]), created=f["created"])
                    for f in self.newest_first(self.favorites) if f["user"] == uid]
        elif kind == "article_comments":
            data = []
            for c in self.newest_first(self.comments):
                if c["user"] == uid:
                    a = self.articles[c["article"]]
                    data.append({"content": c["content"], "created": c["created"],
                                 "article": {"id": a["id"], "title": a["title"], "icon_url": a["icon_url"]}})
        else:
            return None
        return {"total": len(data), "data": data}

    def forum_list(self):
        posts = sorted(self.forum, key=lambda p: -p["published"])
        return {"total": len(posts), "data": [
            {"id": p["id"], "user_id": p["user"], "published": p["published"], "title": p["title"],
             "views": p["views"], "user": self.comment_user(p["user"])} for p in posts]}

    def client_release(self, q):
        c = self.client["beta" if q.get("beta") == "1" else "release"]
        return [dict(c)]

    # ---- POST routes ----
    def login(self, f):
        u = next((u for u in self.users.values() if u["email"] and u["email"].lower() == f.get("email", "").lower()), None)
        if u is None or u["password"] != f.get("password"):
            return {"errCode": 1, "msg": "邮箱或密码错误"}
        return {"errCode": 0, "msg": "登录成功", "user": self.user_json(u, self.new_session(u))}

    def register(self, f):
        email, nickname, password = f.get("email", "").strip(), f.get("nickname", "").strip(), f.get("password", "")
        if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
            return {"errCode": 1, "msg": "邮箱格式不正确"}
        if not nickname:
            return {"errCode": 1, "msg": "请填写昵称"}
        if len(password) < 6:
            return {"errCode": 1, "msg": "密码至少6位"}
        if any(u["email"] and u["email"].lower() == email.lower() for u in self.users.values()):
            return {"errCode": 1, "msg": "该邮箱已注册"}
        uid = max(self.users) + 1
        avatar = "http://app.example/images/avatar_default.png"
        try:
            png = base64.b64decode(f.get("avatar", ""))
            if png.startswith(b"\x89PNG\r\n\x1a\n"):
                self.avatars["/images/avatar_%d.png" % uid] = png
                avatar = "http://app.example/images/avatar_%d.png" % uid
        except binascii.Error:
            pass
        u = {"id": uid, "email": email, "password": password, "nickname": nickname, "bio": None,
             "avatar": avatar, "weibo": None}
        self.users[uid] = u
        return {"errCode": 0, "msg": "注册成功", "user": self.user_json(u, self.new_session(u))}

    def weibo_account(self, f):
        w = self.weibo_accounts.get(f.get("uid", ""))
        return w if w and w["access_token"] == f.get("access_token") else None

    def weibo_login(self, f):
        w = self.weibo_account(f)
        if w is None:
            return {"errCode": 1, "msg": "微博授权无效"}
        u = next((u for u in self.users.values() if u["weibo"] and u["weibo"]["uid"] == w["uid"]), None)
        if u is None:
            u = {"id": max(self.users) + 1, "email": None, "password": None, "nickname": w["screen_name"],
                 "bio": None, "avatar": w["profile_image_url"], "weibo": w}
            self.users[u["id"]] = u
        return {"errCode": 0, "msg": "登录成功", "user": self.user_json(u, self.new_session(u))}

    def bind(self, f):
        u = self.session_user(f.get("token"))
        if u is None:
            return {"errCode": 1, "msg": "请先登录"}
        w = self.weibo_account(f)
        if w is None or f.get("type", "weibo") != "weibo":
            return {"errCode": 1, "msg": "微博授权无效"}
        for other in self.users.values():
            if other["weibo"] and other["weibo"]["uid"] == w["uid"]:
                other["weibo"] = None
        u["weibo"] = w
        return {"errCode": 0, "msg": "绑定成功", "uid": w["uid"], "user": self.user_json(u, f.get("token"))}

    def modify(self, f):
        token = f.get("token")
        u = self.session_user(token)
        if u is None:
            return {"errCode": 1, "msg": "请先登录"}
        if "nickname" in f:
            if not f["nickname"].strip():
                return {"errCode": 1, "msg": "请填写昵称"}
            u["nickname"] = f["nickname"].strip()
        if "bio" in f:
            u["bio"] = f["bio"]
        return {"errCode": 0, "msg": "修改成功", "user": self.user_json(u, token)}

    def favorite(self, f):
        u = self.session_user(f.get("token"))
        if u is None:
            return {"errCode": 1, "msg": "请先登录"}
        try:
            aid = int(f.get("object_id", ""))
        except ValueError:
            aid = None
        if aid not in self.articles:
            return {"errCode": 1, "msg": "文章不存在"}
        mine = [x for x in self.favorites if x["user"] == u["id"] and x["article"] == aid]
        if mine:
            self.favorites.remove(mine[0])
            return {"errCode": 0, "status": 0, "msg": "取消收藏"}
        self.favorites.append({"user": u["id"], "article": aid, "created": now_string()})
        return {"errCode": 0, "status": 1, "msg": "收藏成功"}

    def post_comment(self, f):
        content = f.get("content", "")
        if f.get("MD5", "").lower() != hashlib.md5((MD5_SALT + content).encode("utf-8")).hexdigest():
            return {"errCode": 1, "msg": "校验失败"}
        try:
            uid, aid = int(f.get("user_id", "")), int(f.get("object_id", ""))
        except ValueError:
            return {"errCode": 1, "msg": "参数错误"}
        if uid not in self.users:
            return {"errCode": 1, "msg": "请先登录"}
        if aid not in self.articles:
            return {"errCode": 1, "msg": "文章不存在"}
        if len(content.strip()) < 4:
            return {"errCode": 1, "msg": "评论太短了"}
        self.comments.append({"article": aid, "user": uid, "created": now_string(), "content": content,
                              "share_to_weibo": f.get("share_to_weibo") == "1" and self.users[uid]["weibo"] is not None})
        return {"errCode": 0, "msg": "评论成功"}


def png_bytes(width, height, rgb):
    row = b"\x00" + bytes(rgb) * width
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height, 9)) + chunk(b"IEND", b""))


def image_for(path):
    """A generated solid-colour PNG for an image path; banners and slides are 2:1, the splash 3:5."""
    name = path.rsplit("/", 1)[-1]
    if name.startswith("splash"):
        size = (480, 800)
    elif name.startswith(("banner", "slide")):
        size = (400, 200) if "thumb" in name else (800, 400)
    elif name.startswith("content"):
        size = (600, 360)
    else:
        size = (120, 120)
    return png_bytes(size[0], size[1], hashlib.md5(path.encode()).digest()[:3])


def apk_for(path):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr(zipfile.ZipInfo("AndroidManifest.xml", (2014, 7, 1, 0, 0, 0)), "package " + path)
        z.writestr(zipfile.ZipInfo("classes.dex", (2014, 7, 1, 0, 0, 0)), hashlib.sha256(path.encode()).digest() * 64)
    return buf.getvalue()


def exit_with(pid):
    """Exits the server once process pid is gone."""
    while True:
        time.sleep(1)
        try:
            os.kill(pid, 0)
        except ProcessLookupError:
            sys.stderr.write("stub server: parent process gone, exiting\n")
            os._exit(0)


class Handler(BaseHTTPRequestHandler):
    store = None
    server_version = "brilelia-stub"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.headers.get("Host", "-") if self.headers else "-", fmt % args))

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj, code=200):
        self.send(code, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def not_found(self):
        self.send_json({"errCode": 404, "msg": "not found"}, 404)

    def query(self):
        parts = urlsplit(self.path)
        q = {k: v[-1] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        return parts.path.rstrip("/") or "/", q

    def do_GET(self):
        try:
            self.get()
        except ValueError as e:
            self.send_json({"errCode": 400, "msg": "bad request: %s" % e}, 400)

    def get(self):
        path, q = self.query()
        s = self.store
        with s.lock:
            if path == "/ipa/article":
                return self.send_json(s.list_articles(q))
            m = re.fullmatch(r"/ipa/article/(\d+)", path)
            if m:
                a = s.articles.get(int(m.group(1)))
                return self.send_json(s.article_detail(a)) if a else self.not_found()
            if path == "/ipa/ad":
                return self.send_json(s.ad(q))
            if path == "/ipa/comment":
                return self.send_json(s.comment_list(q))
            m = re.fullmatch(r"/ipa/user/(\d+)", path)
            if m:
                res = s.user_lists(int(m.group(1)), q.get("type"))
                return self.send_json(res) if res is not None else self.not_found()
            if path == "/ipa/forum":
                return self.send_json(s.forum_list())
            if path == "/ipa/client":
                return self.send_json(s.client_release(q))
            if path == "/about":
                html = "<html><head><meta charset='utf-8'><title>About</title></head><body><h1>About</h1></body></html>"
                return self.send(200, html.encode("utf-8"), "text/html; charset=utf-8")
        avatar = s.avatars.get(path)
        if avatar:
            return self.send(200, avatar, "image/png")
        if re.search(r"\.(png|jpe?g|gif)$", path):
            return self.send(200, image_for(path), "image/png")
        if path in s.downloads:
            return self.send(200, apk_for(path), "application/vnd.android.package-archive")
        self.not_found()

    def do_POST(self):
        path, _ = self.query()
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace")
        form = {k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()}
        routes = {"/ipa/account/login": Store.login, "/ipa/account/register": Store.register,
                  "/ipa/user": Store.weibo_login, "/ipa/account/bind": Store.bind,
                  "/ipa/account/modify": Store.modify, "/ipa/account/favorite": Store.favorite,
                  "/ipa/comment": Store.post_comment}
        if path not in routes:
            return self.not_found()
        with self.store.lock:
            self.send_json(routes[path](self.store, form))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--tls", required=True, help="folder with server.crt and server.key")
    p.add_argument("--seed", default=os.path.join(here, "seed.json"))
    p.add_argument("--parent-pid", type=int)
    args = p.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        Handler.store = Store(json.load(f))
    ThreadingHTTPServer.daemon_threads = True
    try:
        http = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
        https = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    except OSError as e:
        sys.exit("stub server: cannot listen on 127.0.0.1:80 and :443: %s" % e)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(args.tls, "server.crt"), os.path.join(args.tls, "server.key"))
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    if args.parent_pid:
        threading.Thread(target=exit_with, args=(args.parent_pid,), daemon=True).start()
    sys.stderr.write("stub server: http://127.0.0.1:80 and https://127.0.0.1:443\n")
    try:
        http.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
