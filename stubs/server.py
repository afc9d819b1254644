#!/usr/bin/env python3
"""Stand-in for the app's two servers, for running and testing the app on this machine.

- The course server (BEWebServices): POST /lms/login/token.php, /lms/webservice/rest/server.php, the
  lecture files and course images under /lms/pluginfile.php/ and the lectures' web pages under
  /lms/mod/.
- The reporting server (RetrofitCalls): POST /android_connect/v1/index.php/<endpoint>.

Every answer is computed from the data file (re-read on each request, so a changed file shows at
once) and from the request. Listens on 127.0.0.1 only.

    python3 stubs/server.py [--port 8080] [--data stubs/data.json]
"""
import argparse
import html
import json
import os
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
REPORT_ENDPOINTS = ("coursedetails", "coursemodules", "userenrolled", "userdetails", "createscore", "checkstatus")

tokens = set()
reports = {name: [] for name in REPORT_ENDPOINTS}


def load_data():
    with open(DATA_FILE, encoding="utf-8") as f:
        return json.load(f)


def file_url(base, name):
    return "%s/lms/pluginfile.php/%s?forcedownload=1" % (base, name)


def course_by_id(data, course_id):
    for course in data["courses"]:
        if str(course["id"]) == course_id:
            return course
    raise LookupError("course %s not found" % course_id)


def all_courses(data, base, query):
    return [{"id": c["id"], "fullname": c["fullname"], "summary": c["summary"], "status": c["status"],
             "courseimage": file_url(base, c["image"])} for c in data["courses"]]


def module_answer(module, base):
    # Quiz modules have no files: contenttype 1 and no "contents".
    answer = {"id": module["id"], "name": module["name"], "visible": module.get("visible", "1"),
              "subindexid": module["subindexid"], "contenttype": 1 if module.get("quiz") else 0,
              "fileurl_log": module.get("lectureurl", "").replace("{base}", base),
              "url": "%s/lms/mod/view.php?id=%d" % (base, module["id"])}
    if not module.get("quiz"):
        answer["contents"] = [{"filename": name, "filesize": os.path.getsize(os.path.join(FILES, os.path.basename(name))),
                               "fileurl": file_url(base, os.path.basename(name))} for name in module["files"]]
    return answer


def course_contents(data, base, query):
    course = course_by_id(data, query["courseid"])
    return [{"id": t["id"], "indexid": t["indexid"], "name": t["name"], "datetime": t["datetime"],
             "modules": [module_answer(m, base) for m in t["modules"]]} for t in course["topics"]]


def questions(data, base, query):
    answer = []
    for q in course_by_id(data, query["courseid"])["questions"]:
        question = {"id": q["id"], "name": q["name"], "qtype": q["qtype"],
                    "answerid": ",".join(str(a) for a in q["answerid"])}
        for i, option in enumerate(q["options"], 1):
            question["option%d" % i] = option["text"]
            question["option%d_id" % i] = option["id"]
            question["option%d_url" % i] = ""
            if "column" in option:
                question["option%d_column" % i] = option["column"]
        answer.append(question)
    return {"questions": answer}


def enrolled_users(data, base, query):
    enrolled = course_by_id(data, query["courseid"])["users"]
    return [u for u in data["users"] if u["id"] in enrolled]


FUNCTIONS = {
    "bodhiappws_get_all_courses": all_courses,
    "bodhiappws_get_course_contents_by_courseid": course_contents,
    "bodhiappws_get_questions_by_courseid": questions,
    "bodhiappws_get_enrolled_users_by_courseid": enrolled_users,
}


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, content_type="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        base = "http://" + self.headers["Host"]
        data = load_data()
        if url.path == "/lms/webservice/rest/server.php":
            if query.get("wstoken") not in tokens:
                return self.send(200, {"exception": "moodle_exception", "errorcode": "invalidtoken",
                                       "message": "Invalid token - token not found"})
            function = FUNCTIONS.get(query.get("wsfunction"))
            if function is None:
                return self.send(200, {"exception": "moodle_exception", "errorcode": "invalidfunction"})
            try:
                return self.send(200, function(data, base, query))
            except (KeyError, LookupError) as e:
                return self.send(200, {"exception": "invalid_parameter_exception", "message": str(e)})
        if url.path.startswith("/lms/pluginfile.php/"):
            path = os.path.join(FILES, os.path.basename(url.path))
            if not os.path.isfile(path):
                return self.send(404, {"error": "file not found"})
            with open(path, "rb") as f:
                return self.send(200, f.read(), "application/octet-stream")
        if url.path == "/lms/mod/view.php":
            for course in data["courses"]:
                for topic in course["topics"]:
                    for module in topic["modules"]:
                        if str(module["id"]) == query.get("id"):
                            page = "<html><body><h1>%s</h1></body></html>" % html.escape(module["name"])
                            return self.send(200, page.encode("utf-8"), "text/html")
        self.send(404, {"error": "not found"})

    def do_POST(self):
        if self.path == "/lms/login/token.php":
            length = int(self.headers.get("Content-Length", 0))
            form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
            if {"username": form.get("username"), "password": form.get("password")} in load_data()["admins"]:
                token = secrets.token_hex(16)
                tokens.add(token)
                return self.send(200, {"token": token})
            return self.send(200, {"error": "Invalid login, please try again", "errorcode": "invalidlogin"})
        endpoint = self.path.rsplit("/", 1)[-1]
        if not self.path.startswith("/android_connect/v1/index.php/") or endpoint not in reports:
            return self.send(404, {"error": "not found"})
        sent = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"null")
        if isinstance(sent, list):
            reports[endpoint].extend(sent)
        elif sent is not None:
            reports[endpoint].append(sent)
        self.send(200, reports[endpoint])

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = parser.parse_args()
    DATA_FILE = args.data
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("stub listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
