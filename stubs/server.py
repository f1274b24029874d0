#!/usr/bin/env python3
"""Stand-in, on this machine, for the outside servers the program talks to:
the recipe server ("direct access": recipe index, recipes, categories, votes,
uploads and the sign-in accounts), the downloads host that names the recipe
server (DirectAccessURL3_0.txt), the update file (version.txt), the recipe-terms
file, the web site's buy and update pages (billing is not possible here: every
purchase stays unpaid) and the licence (registration) server, which always refuses.
Used for runs and tests on this machine only; nothing goes to the internet.

It works as an HTTP proxy target: start the program with
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
so that the addresses written in the code stay as they are.

Usage: python3 stubs/server.py [--registered NUMBER] PORT    (PORT 0 picks a free
port; the first line printed is "listening on 127.0.0.1:PORT"). Stops cleanly on
Ctrl-C or SIGTERM.

The recipe index, its updates and the recipes are refused (UNREGISTERED) unless the
program sends a registration number given with --registered, an option only the tests pass.

The recipes come from the files stubs/recipes/<group>/<recipe id>.mx2 (mx2 XML, the
format the program's RecipeParser reads); the groups, categories and the index
are computed from them. Accounts, votes, uploads and accepted terms live in memory.
Recipes the program uploads (plain text, as its RecipeFormatter writes it) join the
index, the updates, "my recipes" and the downloads (served as mx2) until the stand-in stops.
"""
import html
import os
import signal
import sys
import threading
import time
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
RECIPES = os.path.join(HERE, "recipes")

RECIPE_SERVER = "http://www.shoppinglist.example/directaccess"
REGISTRATION_SERVER = "http://www.vendor.example/register"
# ShoppingList.menuProductName: the newest version, so no update is offered.
CURRENT_VERSION = "norrirex Shopping List 3.4"

lock = threading.Lock()
accounts = {}   # email -> {"hash", "terms", "votes": [recId], "wantMail"}
uploads = {}    # recId -> {"owner", "name", "text", "cats": [catId], "time"}
registered = set()  # the numbers given with --registered

# Prompts of the recipe options in an uploaded text (English, units.properties).
PROMPTS = {"Categories: ": "categories", "Total yield: ": "yield", "Preparation time: ": "elapsed",
           "Total time: ": "total", "Source: ": "author"}


def java_hash(s):
    """String.hashCode() of Java, as the program stores it in DBpasswordHash."""
    h = 0
    data = s.encode("utf-16-be")
    for i in range(0, len(data), 2):
        h = (31 * h + (data[i] << 8 | data[i + 1])) & 0xFFFFFFFF
    return str(h - (1 << 32) if h >= 1 << 31 else h)


def cat_id(name):
    return name.strip().lower().replace(" ", "-")


def load_recipes():
    """Reads every recipe file: a list of dicts, sorted by id."""
    found = []
    if not os.path.isdir(RECIPES):
        return found
    for group in sorted(os.listdir(RECIPES)):
        folder = os.path.join(RECIPES, group)
        if not os.path.isdir(folder):
            continue
        for fname in sorted(os.listdir(folder)):
            if not fname.endswith(".mx2"):
                continue
            path = os.path.join(folder, fname)
            rcp = ET.parse(path).getroot().find("RcpE")
            serv = rcp.find("Serv")
            prpt = rcp.find("PrpT")
            found.append({
                "id": fname[:-4],
                "group": group,
                "path": path,
                "mtime": int(os.path.getmtime(path)),
                "name": rcp.get("name", "").strip(),
                "cats": [c.text.strip() for c in rcp.iter("CatT") if c.text],
                "servings": serv.get("qty", "0").strip() if serv is not None else "0",
                "elapsed": prpt.get("elapsed", "") if prpt is not None else "",
            })
    found.sort(key=lambda r: r["id"])
    return found


def parse_upload(text):
    """Reads an uploaded plain-text recipe: name, options, ingredient lines
    ("quantity<TAB>name - preparation", wrapped lines go on with "<TAB>-") and
    the directions, ended by the "----------" line."""
    lines = text.replace("\r\n", "\n").replace("\r", "\n").split("\n")
    i, n = 0, len(lines)

    def skip_blank():
        nonlocal i
        while i < n and not lines[i].strip():
            i += 1
    skip_blank()
    name = []
    while i < n and lines[i].strip():
        name.append(lines[i].strip())
        i += 1
    options = {}
    skip_blank()
    while i < n and any(lines[i].startswith(p) for p in PROMPTS):
        for p, key in PROMPTS.items():
            if lines[i].startswith(p):
                options[key] = lines[i][len(p):].strip()
        i += 1
    skip_blank()
    items = []
    start = i
    while i < n and lines[i].strip() and lines[i].strip() != "----------":
        if lines[i].startswith("\t-") and items:
            items[-1] += " " + lines[i][2:].strip()
        else:
            items.append(lines[i].rstrip())
        i += 1
    if not any("\t" in l for l in items):
        items, i = [], start  # no ingredients: this block is the directions
    directions = []
    while i < n and lines[i].strip() != "----------":
        if lines[i].strip():
            directions.append(lines[i].strip())
        i += 1
    digits = "".join(c for c in options.get("yield", "").split(" ")[0] if c.isdigit())
    return {"name": " ".join(name), "author": options.get("author", ""), "servings": digits or "0",
            "elapsed": options.get("elapsed", ""), "items": items, "directions": directions}


def upload_mx2(rec_id, u, cats):
    """The mx2 text of an uploaded recipe, written as the program's RecipeFormatter writes it."""
    r, a = parse_upload(u["text"]), lambda t: html.escape(t, True)
    out = ['<?xml version="1.0" encoding="UTF-8"?>',
           '<!-- Recipe %s, uploaded to the recipe server stand-in (stubs/server.py). -->' % rec_id,
           '<mx2>', '<RcpE name="%s" author="%s">' % (a(u["name"]), a(r["author"])),
           '<Serv qty="%s"/>' % r["servings"], '<PrpT elapsed="%s"/>' % a(r["elapsed"]),
           '<CatS>' + "".join("<CatT>%s</CatT>" % a(c) for c in cats) + '</CatS>']
    for line in r["items"]:
        if "\t" in line:
            qty, rest = line.split("\t", 1)
            name, _, prep = rest.partition(" - ")
            out.append('<IngR name="%s" unit="" qty="%s">%s</IngR>' % (
                a(name.strip()), a(qty.strip()), "<IPrp>%s</IPrp>" % a(prep.strip()) if prep.strip() else ""))
        else:
            out.append('<IngR name="%s" code="T"/>' % a(line.strip()))
    out += ['<DirS>'] + ["<DirT>%s</DirT>" % a(d) for d in r["directions"]] + ['</DirS>', '</RcpE>', '</mx2>']
    return "\n".join(out) + "\n"


def uploaded_recipes(recipes):
    """The uploads as load_recipes gives the files; their categories are the names of the
    database categories chosen for them."""
    names = {}
    for g in groups_of(recipes):
        for c in categories_of(recipes, g):
            names[cat_id(c)] = c
    found = []
    for rec_id, u in sorted(uploads.items()):
        cats = [names[c] for c in u["cats"] if c in names]
        r = parse_upload(u["text"])
        found.append({"id": rec_id, "group": None, "mtime": u["time"], "name": u["name"], "cats": cats,
                      "servings": r["servings"], "elapsed": r["elapsed"], "mx2": upload_mx2(rec_id, u, cats)})
    return found


def index_line(r, new):
    # recipe id, title, tags, categories, servings, yield, preparation time,
    # total time, new -- the fields RecipeIndexParser reads.
    return "\t".join([r["id"], r["name"], ",".join(r["cats"]), "|".join(r["cats"]),
                      r["servings"], "", r["elapsed"], "", "true" if new else "false"])


def stamp(recipes):
    return str(max([r["mtime"] for r in recipes] + [0]))


def groups_of(recipes):
    return sorted(set(r["group"] for r in recipes if r["group"]))


def categories_of(recipes, group):
    names = []
    for r in recipes:
        if r["group"] == group:
            for c in r["cats"]:
                if c not in names:
                    names.append(c)
    return sorted(names)


def account(q, email_key="email", pss_key="pss"):
    """The signed-in account, or None when e-mail and password hash do not match."""
    acc = accounts.get(q.get(email_key, ""))
    if acc is not None and acc["hash"] == q.get(pss_key, ""):
        return acc
    return None


def answer(status, *lines):
    return status + "\n" + "".join(l + "\n" for l in lines)


def recipe_action(q):
    """Answers one POST of the recipe server: the first line is the status."""
    action = q.get("action", "")
    recipes = load_recipes()
    with lock:
        recipes = recipes + uploaded_recipes(recipes)
        if action == "getMessage":
            return answer("SUCCESSFUL")  # no message from the server
        if action in ("downloadRecipeIndex", "updateRecipeIndex", "downloadRecipe") and q.get("regNum", "") not in registered:
            return answer("UNREGISTERED", "Direct access to the recipe server needs a registered copy of the program.")
        if action == "downloadRecipeIndex":
            return answer("SUCCESSFUL", stamp(recipes), *[index_line(r, False) for r in recipes])
        if action == "updateRecipeIndex":
            try:
                since = int(q.get("lastUpdate", "0") or "0")
            except ValueError:
                since = 0
            changed = [r for r in recipes if r["mtime"] > since]
            return answer("SUCCESSFUL", stamp(recipes), *[index_line(r, True) for r in changed])
        if action == "getGroupList":
            groups = groups_of(recipes)
            return answer("SUCCESSFUL", str(len(groups)), *[g + "\t" + g for g in groups])
        if action == "getCatList":
            group = q.get("groupId", "")
            if group not in groups_of(recipes):
                return answer("FAILED", "The recipe server has no group " + html.escape(group) + ".")
            cats = categories_of(recipes, group)
            return answer("SUCCESSFUL", str(len(cats)), *[cat_id(c) + "\t" + c for c in cats])
        if action == "downloadRecipe":
            rec_id = q.get("recId", "")
            for r in recipes:
                if r["id"] == rec_id:
                    if "mx2" in r:
                        return "SUCCESSFUL\n" + r["mx2"]
                    with open(r["path"], encoding="utf-8") as f:
                        return "SUCCESSFUL\n" + f.read()
            return answer("FAILED", "The recipe " + html.escape(rec_id) + " is not on the recipe server.")
        if action == "createAccount":
            email, pss = q.get("email", "").strip(), q.get("pss", "").strip()
            if not email or not pss:
                return answer("EMPTY")
            if email in accounts:
                return answer("EXISTS")
            accounts[email] = {"hash": java_hash(pss), "terms": False, "votes": [],
                               "wantMail": q.get("wantMail", "0")}
            return answer("SUCCESSFUL", accounts[email]["hash"])
        if action == "checkAccount":
            if not q.get("email", "").strip() or not q.get("pss", "").strip():
                return answer("EMPTY")
            return answer("SUCCESSFUL" if account(q) else "INCORRECT")
        if action == "sendLoginInfo":
            # The stand-in sends no mail; it only tells whether the account exists.
            return answer("SUCCESSFUL" if q.get("email", "") in accounts else "UNKNOWN")
        if action == "updateAccount":
            new_email, new_pss = q.get("newemail", "").strip(), q.get("newpss", "").strip()
            if not new_email or not new_pss:
                return answer("EMPTY")
            acc = account(q, "oldemail", "oldpss")
            if acc is None:
                return answer("INCORRECT")
            old_email = q.get("oldemail", "")
            if new_email != old_email and new_email in accounts:
                return answer("EXISTS")
            del accounts[old_email]
            acc["hash"] = java_hash(new_pss)
            if "wantMail" in q:
                acc["wantMail"] = q["wantMail"]
            accounts[new_email] = acc
            for u in uploads.values():
                if u["owner"] == old_email:
                    u["owner"] = new_email
            return answer("SUCCESSFUL", acc["hash"])
        acc = account(q)
        if action in ("getMyRecipes", "getMyFavorites", "voteForRecipe", "isTermsAccepted",
                      "acceptTerms", "uploadRecipe", "getLocalCat", "getRecipeCatIds") and acc is None:
            return answer("INCORRECT")
        email = q.get("email", "")
        if action == "getMyRecipes":
            return answer("SUCCESSFUL", *sorted(k for k, u in uploads.items() if u["owner"] == email))
        if action == "getMyFavorites":
            return answer("SUCCESSFUL", *acc["votes"])
        if action == "voteForRecipe":
            rec_id = q.get("recId", "")
            if rec_id in acc["votes"]:
                return answer("ALREADY_VOTED", "You have already voted for this recipe.")
            if rec_id not in [r["id"] for r in recipes] and rec_id not in uploads:
                return answer("FAILED", "The recipe " + html.escape(rec_id) + " is not on the recipe server.")
            acc["votes"].append(rec_id)
            votes = sum(1 for a in accounts.values() if rec_id in a["votes"])
            return answer("SUCCESSFUL", "Thank you: the recipe now has %d vote%s." % (votes, "" if votes == 1 else "s"))
        if action == "isTermsAccepted":
            return answer("YES" if acc["terms"] else "NO")
        if action == "acceptTerms":
            acc["terms"] = True
            return answer("SUCCESSFUL")
        if action == "uploadRecipe":
            if not acc["terms"]:
                return answer("FAILED", "Please accept the terms of the recipe database first.")
            text = q.get("recipe", "")
            lines = [l.strip() for l in text.splitlines() if l.strip()]
            if not lines:
                return answer("ERROR", "The recipe is empty.")
            name = lines[0]
            rec_id = None
            if q.get("isUpdate", "false") == "true":
                for k, u in uploads.items():
                    if u["owner"] == email and u["name"] == name:
                        rec_id = k
            if rec_id is None:
                rec_id = "U%d" % (len(uploads) + 1)
            # later than every stamp handed out so far, so the next index update brings it
            uploads[rec_id] = {"owner": email, "name": name, "text": text, "cats": q.get("catId", []),
                               "time": max(int(time.time()), int(stamp(recipes)) + 1)}
            return answer("SUCCESSFUL", name, rec_id)
        if action in ("getLocalCat", "getRecipeCatIds"):
            up = uploads.get(q.get("recId", ""))
            if up is None or up["owner"] != email:
                return answer("NEW")
            if action == "getLocalCat":
                # the text the upload dialog sent in place of the description ("Input category")
                return answer("SUCCESSFUL", " ".join(parse_upload(up["text"])["directions"]))
            return answer("SUCCESSFUL", str(len(up["cats"])), *up["cats"])
        return answer("FAILED", "The recipe server stand-in does not know the action \"%s\"." % html.escape(action))


PAGE = """<html><head><title>%s</title></head><body><h2>%s</h2><p>%s</p></body></html>
"""


class Handler(BaseHTTPRequestHandler):
    server_version = "StandIn/1.0"

    def target(self):
        parts = urlsplit(self.path)
        if parts.scheme:
            host, path = parts.hostname or "", parts.path
        else:
            host, path = (self.headers.get("Host") or "").split(":")[0], parts.path
        return host.lower(), path or "/"

    def send(self, code, body, ctype="text/plain; charset=UTF-8"):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Connection", "close")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        q = {}
        for k, v in parse_qs(body, keep_blank_values=True).items():
            # repeated fields: catId is a list, others keep the last value
            q[k] = v if k == "catId" else v[-1]
        return q

    def do_GET(self):
        host, path = self.target()
        if host == "www.downloads.example" and path == "/DirectAccessURL3_0.txt":
            return self.send(200, RECIPE_SERVER + "\n")
        if host == "www.shoppinglist.example" and path == "/version.txt":
            return self.send(200, CURRENT_VERSION + "\n")
        if host == "www.shoppinglist.example" and path in ("/buy.html", "/update.html"):
            return self.send(200, PAGE % ("Purchases", "Purchases are not possible here",
                             "This is a stand-in for the program's web site on this machine. "
                             "Billing answers unpaid: nothing can be bought and no licence is issued."),
                             "text/html; charset=UTF-8")
        if host == "www.recipe-terms.example" and path == "/DBTerms.txt":
            return self.send(200, "Terms of the recipe database stand-in: recipes you share are kept "
                             "in memory on this machine only, until the stand-in stops.\n")
        if host == "www.vendor.example" and path == "/regURL.txt":
            return self.send(200, REGISTRATION_SERVER + "\n")
        self.send(404, "Not found on the stand-in: http://%s%s\n" % (host, path))

    do_HEAD = do_GET

    def do_POST(self):
        host, path = self.target()
        q = self.form()
        if "http://" + host + path == RECIPE_SERVER:
            return self.send(200, recipe_action(q))
        if "http://" + host + path == REGISTRATION_SERVER:
            # The licence server stand-in always refuses.
            return self.send(200, "refused\n")
        self.send(404, "Not found on the stand-in: http://%s%s\n" % (host, path))

    def log_message(self, fmt, *args):
        sys.stderr.write("stand-in: " + (fmt % args) + "\n")


def main():
    args = sys.argv[1:]
    if len(args) == 3 and args[0] == "--registered" and args[1]:
        registered.add(args[1])
        args = args[2:]
    if len(args) != 1 or not args[0].isdigit():
        sys.exit("usage: python3 stubs/server.py [--registered NUMBER] PORT")
    server = ThreadingHTTPServer(("127.0.0.1", int(args[0])), Handler)
    server.daemon_threads = True
    stop = lambda *_: threading.Thread(target=server.shutdown).start()
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
    server.server_close()
    try:
        print("stopped", flush=True)
    except BrokenPipeError:
        pass  # whoever started the stand-in no longer reads its output


if __name__ == "__main__":
    main()
