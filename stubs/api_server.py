# Stand-in for the app's API server: get-routes on localhost:8000 (server_url) from drivers.json. Flags: ApiResponseFlags' ordinals.
import json, os
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

DRIVERS = json.load(open(os.path.join(os.path.dirname(__file__), "drivers.json")))


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers["Content-Length"])).decode())
        token = form.get("access_token", [""])[0]
        if token not in DRIVERS:
            body = {"flag": 2, "message": "Invalid access token"}
        elif "latitude" not in form or "longitude" not in form:
            body = {"flag": 1, "message": "Location is required"}
        else:
            body = {"flag": 0, "routes": DRIVERS[token]}
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())


HTTPServer(("localhost", 8000), Handler).serve_forever()
