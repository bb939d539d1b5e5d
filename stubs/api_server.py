# Stand-in for UmutTV's API server: answers the app's endpoints from catalog.json.
# The sign-in (QR scan, SMS code) and billing (VIP orders) parts are plain stand-ins:
# nothing is sent or charged, state lives in memory only.
# Run: python3 stubs/api_server.py [PORT] [--version 9.9.9 --update-file PATH]
import argparse, json, os, random, re, secrets, struct, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
CAT = json.load(open(os.path.join(HERE, 'catalog.json'), encoding='utf-8'))
VIDEOS = {v['id']: v for v in CAT['videos']}
OPT = {k: {o['id']: o for o in CAT[k]} for k in ('categories', 'areas', 'years', 'ages')}
TYPES = {1: 'movie', 2: 'tv', 3: 'cartoon', 4: 'program', 5: 'audiobook'}
QUALITIES = ['480', '720', '1080']
ALBUM_IDS = {i for g in CAT['sahipa'] for i in g['list']}
TABS = {'home': lambda v: True, 'movie': lambda v: v['pid'] == 1, 'tv': lambda v: v['pid'] == 2,
        'karton': lambda v: v['pid'] == 3, 'children': lambda v: v['pid'] == 3 or v['jid'] == 1,
        'audiobook': lambda v: v['pid'] == 5, 'movie4k': lambda v: v['is4k'] == 1,
        'channel': lambda v: v['pid'] == 4, 'free': lambda v: v['vip'] == 0}
NEWEST_YEAR = min(OPT['years'])  # year id 1 is the newest
by_point = lambda vs: sorted(vs, key=lambda v: -float(v['point']))
by_look = lambda vs: sorted(vs, key=lambda v: -v['look'])
SECTIONS = {  # home section -> rule over the tab's videos
    'top_v': lambda vs: by_point(vs)[:5], 'hot': lambda vs: by_look(vs)[:8],
    'newtv': lambda vs: [v for v in vs if v['pid'] == 2],
    'update': lambda vs: [v for v in vs if v['eps'] > 1],
    'future': lambda vs: [v for v in vs if v['yid'] == NEWEST_YEAR],
    'romance': lambda vs: [v for v in vs if v['cid'] == 2], 'action': lambda vs: [v for v in vs if v['cid'] == 1],
    'science': lambda vs: [v for v in vs if v['cid'] == 3], 'horror': lambda vs: [v for v in vs if v['cid'] == 4],
    'chinese_cinema': lambda vs: [v for v in vs if v['pid'] == 1 and v['nid'] == 1],
    'indian_movies': lambda vs: [v for v in vs if v['pid'] == 1 and v['nid'] == 4],
    'korean_movie': lambda vs: [v for v in vs if v['pid'] == 1 and v['nid'] == 3],
    'american_movies': lambda vs: [v for v in vs if v['pid'] == 1 and v['nid'] == 2],
    'anime': lambda vs: [v for v in vs if v['pid'] == 3],
    'chinese_animation': lambda vs: [v for v in vs if v['pid'] == 3 and v['nid'] == 1]}

# In-memory state
TOKENS = {}     # token -> user dict
USERS = {}      # phone -> user dict
QR = {}         # key -> {expired_at, phone or None}
SMS = {}        # phone -> (code, expires)
ORDERS = {}     # order_sn -> order
PROGRESS = {}   # token -> {video id: progress form}
ARGS = None


def user_for(phone):
    """One user per phone. A phone number starting with 199 logs in as a VIP user (vip 1, a year left)."""
    if phone not in USERS:
        vip = phone.startswith('199')
        end = int(time.time()) + 365 * 86400 if vip else 0
        uid = str(10000 + len(USERS) + 1)
        USERS[phone] = {'id': uid, 'uid': uid, 'phone': phone, 'nickname': 'UmutTV-' + phone[-4:],
                        'headimg': '/img/teal.png', 'vip': 1 if vip else 0, 'vip_end_': end,
                        'vip_end': time.strftime('%Y-%m-%d', time.localtime(end)) if vip else '',
                        'credit': '0'}
    return USERS[phone]


def issue_token(user):
    token = secrets.token_hex(16)
    TOKENS[token] = user
    return token


def is_vip(user):
    return bool(user) and user['vip'] == 1 and user['vip_end_'] > time.time()


def sons(v):
    """Episodes: id = video id * 100 + n; a VIP video's episodes after its 'free' count are VIP."""
    out = []
    for n in range(1, v['eps'] + 1):
        one = v['eps'] == 1
        out.append({'id': v['id'] * 100 + n, 'pid': v['id'], 'n': n,
                    'name': v['name'] if one else '第%d集' % n,
                    'name_wi': v['name_wi'] if one else '%d-قىسىم' % n,
                    'vip': 1 if v['vip'] and n > v.get('free', 0) else 0,
                    'price': '0', 'status': 1, 'show': 1, 'is4k': bool(v['is4k'])})
    return out


class Handler(BaseHTTPRequestHandler):
    server_version = 'UmutStub/1.0'

    # ---- helpers ----
    def base(self):
        return 'http://' + (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)

    def img(self, path):
        return self.base() + path if path.startswith('/') else path

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def json(self, obj, status=200):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def ok(self, data=None, **extra):
        self.json(dict(code=1, msg='ok', data=data, **extra))

    def fail(self, msg, status=200):
        self.json({'code': 0, 'msg': msg, 'message': msg}, status)

    def user(self):
        return TOKENS.get(self.headers.get('token', ''))

    def pub(self, user):  # user JSON with an absolute avatar URL
        return dict(user, headimg=self.img(user['headimg']), avatar=self.img(user['headimg']))

    def video_item(self, v):
        c, a, y = OPT['categories'][v['cid']], OPT['areas'][v['nid']], OPT['years'][v['yid']]
        cover = self.img(v['cover'])
        return {'id': v['id'], 'pid': v['pid'], 'name': v['name'], 'name_wi': v['name_wi'],
                'cname': c['name'], 'cname_wi': c['name_wi'], 'nname': a['name'], 'nname_wi': a['name_wi'],
                'yname': y['name'], 'yname_wi': y['name_wi'], 'cover': cover, 'cover_wi': cover,
                'cover_home': cover, 'cover_home_wi': cover, 'point': v['point'], 'intro': v['intro'],
                'intro_wi': v['intro_wi'], 'all': v['eps'] if v['eps'] > 1 else 0, 'now': v['eps'] if v['eps'] > 1 else 0,
                'vip': v['vip'], 'is4k': v['is4k'], 'data_type': TYPES.get(v['pid'], ''),
                'type': TYPES.get(v['pid'], ''), 'cover_text': '4K' if v['is4k'] else ('VIP' if v['vip'] else ''),
                'cover_text_wi': '4K' if v['is4k'] else ('VIP' if v['vip'] else '')}

    # ---- dispatch ----
    def do_GET(self):
        self.route({})

    def do_HEAD(self):
        self.route({})

    def do_POST(self):
        n = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(n).decode('utf-8', 'replace') if n else ''
        self.route({k: v[-1] for k, v in parse_qs(raw, keep_blank_values=True).items()})

    def route(self, form):
        u = urlsplit(self.path)
        p = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        p.update(form)
        path = u.path.strip('/')
        fn = ROUTES.get(path)
        try:
            if fn:
                return fn(self, p)
            m = re.fullmatch(r'img/([\w-]+)\.png', path)
            if m and os.path.isfile(os.path.join(HERE, 'img', m[1] + '.png')):
                return self.send(200, open(os.path.join(HERE, 'img', m[1] + '.png'), 'rb').read(), 'image/png')
            m = re.fullmatch(r'media/(\d+)/(\d+)/(480|720|1080|4k)\.mp4', path)
            if m:
                return self.media(int(m[1]), int(m[2]), m[3])
            if path == 'update.apk' and ARGS.update_file and os.path.isfile(ARGS.update_file):
                return self.send(200, open(ARGS.update_file, 'rb').read(), 'application/vnd.android.package-archive')
            self.fail('not found: /' + path, 404)
        except (ValueError, KeyError) as e:
            self.fail('bad request: %s' % e, 400)

    # ---- catalog ----
    def home(self, p):
        tab = p.get('tab', 'home')
        if tab not in TABS:
            return self.fail('unknown tab ' + tab)
        page = max(1, int(p.get('page') or 1))
        vs = [v for v in CAT['videos'] if TABS[tab](v)]
        data = {k: ([self.video_item(v) for v in rule(vs)] if page == 1 else []) for k, rule in SECTIONS.items()}
        data['movie_list'] = [self.video_item(v) for v in vs[(page - 1) * 12: page * 12]]
        ids = {v['id'] for v in vs}
        data['star'] = [] if page > 1 else [
            dict(s, img=self.img(s['img']), video=[self.video_item(VIDEOS[i]) for i in s['video'] if i in ids])
            for s in CAT['stars'] if ids & set(s['video'])]
        data['sahipa'] = [] if page > 1 else [
            dict(g, img=self.img(g['img']), img_zh=self.img(g['img_zh']),
                 list=[self.video_item(VIDEOS[i]) for i in g['list'] if i in ids])
            for g in CAT['sahipa'] if ids & set(g['list'])]
        data['history'] = [{'pid': int(k), 'name': VIDEOS[k]['name'], 'name_wi': VIDEOS[k]['name_wi'],
                            'progress': '%s/%s' % (r.get('now', '0'), r.get('all', '0'))}
                           for k, r in PROGRESS.get(self.headers.get('token', ''), {}).items() if k in VIDEOS]
        self.ok(data)

    def search(self, p):
        op, key, start = p.get('op', 'index'), p.get('key', '').strip().lower(), max(0, int(p.get('start') or 0))
        vs = CAT['videos']
        if op == 'index':
            pick = lambda f: [self.video_item(v) for v in vs if f(v)]
            return self.ok({'hot': [self.video_item(v) for v in by_look(vs)[:6]],
                            'week': [self.video_item(v) for v in by_point(vs)[:6]],
                            'tv': pick(lambda v: v['pid'] == 2), 'karton': pick(lambda v: v['pid'] == 3),
                            'prg': pick(lambda v: v['pid'] in (4, 5))})
        if op not in ('for_key', 'for_list'):
            return self.fail('unknown op ' + op)
        hits = [v for v in vs if key and (key in v['name'].lower() or key in v['name_wi'].lower())]
        page = hits[start * 10: start * 10 + 10]  # start is the 0-based page, 10 per page
        if op == 'for_key':
            items = [{'id': v['id'], 'name': v['name'], 'name_wi': v['name_wi'], 'kname': v['name'],
                      'kname_wi': v['name_wi'], 'type': TYPES.get(v['pid'], ''),
                      'data_type': TYPES.get(v['pid'], '')} for v in page]
        else:
            items = [self.video_item(v) for v in page]
        self.ok({'list': items, 'total': len(hits)})

    def detail(self, p):
        v = VIDEOS.get(int(p.get('id') or 0))
        if not v:
            return self.fail('video not found')
        eps, fid = sons(v), int(p.get('fid') or 0)
        for s in eps:  # free episodes carry a direct link; VIP ones must go through getCurrents
            if not s['vip']:
                s['link'] = '%s/media/%d/%d/480.mp4' % (self.base(), v['id'], s['id'])
            del s['n']
        item = self.video_item(v)
        item.update({'look': str(v['look']), 'price': '0', 'all': v['eps'], 'now': v['eps'], 'is_collect': 0,
                     'video_collect_count': v['look'] // 100, 'trailer': 0, 'son': eps,
                     'default_son_id': fid if any(s['id'] == fid for s in eps) else eps[0]['id'],
                     'uptime_tps': '更新至第%d集' % v['eps'] if v['eps'] > 1 else '',
                     'uptime_tps_uy': '%d-قىسىمغىچە' % v['eps'] if v['eps'] > 1 else ''})
        for k in ('type', 'cover_text', 'cover_text_wi'):
            item.pop(k)
        self.ok(item)

    def play(self, vid, son_id, dif):
        v = VIDEOS.get(vid)
        if not v:
            return self.fail('video not found')
        eps = sons(v)
        s = next((s for s in eps if s['id'] == son_id), eps[0])
        quals = QUALITIES + (['4k'] if v['is4k'] else [])
        if dif == 3 and not v['is4k']:
            return self.fail('no 4K for this video')
        if not 0 <= dif <= 3:
            dif = 0
        if s['vip'] and not is_vip(self.user()):
            return self.fail('VIP only / 仅限VIP会员')
        q = '4k' if dif == 3 else QUALITIES[dif]
        self.ok({'play_url': '%s/media/%d/%d/%s.mp4' % (self.base(), v['id'], s['id'], q),
                 'definite': len(QUALITIES), 'dif': dif, 'is4k': bool(v['is4k']), 'suzuks': quals, 'suzuk_mod': 0})

    def currents(self, p):
        self.play(int(p.get('video_id') or 0), int(p.get('id') or 0), int(p.get('dif') or 0))

    def videotil(self, p):
        self.play(int(p.get('video_id') or 0), int(p.get('kisimid') or 0), int(p.get('id') or 3))

    def media(self, vid, son_id, q):
        v = VIDEOS.get(vid)
        if not v or son_id not in {s['id'] for s in sons(v)} or (q == '4k' and not v['is4k']):
            return self.fail('no such stream', 404)
        label = ('umuttv stub video %d episode %d %s' % (vid, son_id, q)).encode()
        box = struct.pack('>I4s4sI8s', 24, b'ftyp', b'isom', 512, b'isomiso2')
        self.send(200, box + struct.pack('>I4s', 8 + len(label), b'free') + label, 'video/mp4')

    def cate(self, p):
        self.ok({k: CAT[k] for k in ('categories', 'areas', 'years', 'ages')})

    def type_list(self, p):
        def keep(v):
            c = OPT['categories'][v['cid']]
            t = p.get('type', '0')
            return ((p.get('cname', '0') in ('0', '', c['name'], c['name_wi']))
                    and all(p.get(f, '0') in ('0', '', str(v[f])) for f in ('jid', 'nid', 'yid', 'pid'))
                    and (t in ('0', '') or (t == '1' and v['vip'] == 0) or (t == '2' and v['vip'] == 1)
                         or (t == '3' and v['id'] in ALBUM_IDS) or (t == '5' and v['is4k'] == 1)))
        page = max(1, int(p.get('page') or 1))
        hits = [v for v in CAT['videos'] if keep(v)][(page - 1) * 6: page * 6]
        fields = ('id', 'vip', 'cname', 'cname_wi', 'name', 'name_wi', 'cover', 'cover_wi', 'point', 'all', 'now', 'pid', 'is4k')
        self.ok([{k: self.video_item(v)[k] for k in fields} for v in hits])

    def dev(self, p):
        has_update = bool(ARGS.version)
        flag = {'is_open_update': 1 if has_update else 0, 'is_must_update': CAT['dev']['is_must_update']}
        self.ok(dict(CAT['dev'], app_version_name=ARGS.version or '1.0.0', app_v=ARGS.version or '1.0.0',
                     android_download_url=self.base() + '/update.apk' if has_update and ARGS.update_file else '',
                     app_url='', ip=self.client_address[0], coercive=flag, **flag))

    # ---- sign-in stand-in ----
    def qr_new(self, p):
        key = secrets.token_hex(8)
        QR[key] = {'expired_at': int(time.time()) + 120, 'phone': None}
        self.ok({'key': key, 'qrcode': 'umuttv-login:' + key, 'expired_at': QR[key]['expired_at']})

    def scan(self, p):
        """Plays the phone app confirming the QR: GET /scan?key=K[&phone=199...] (default phone 13800000000)."""
        q = QR.get(p.get('key', ''))
        if not q or q['expired_at'] < time.time():
            return self.fail('unknown or expired key')
        q['phone'] = p.get('phone') or '13800000000'
        self.ok({'key': p['key'], 'phone': q['phone']})

    def qr_status(self, p):
        q = QR.get(p.get('key', ''))
        if not q:
            return self.fail('unknown key')
        if q['phone'] is None:
            expired = q['expired_at'] < time.time()
            s, m = (2, 'expired / 二维码已过期') if expired else (0, 'waiting / 等待扫码')
            return self.json({'code': 1, 'msg': m, 'status': s, 'data': {'status': s, 'message': m}})
        user = user_for(q['phone'])
        if 'token' not in q:
            q['token'] = issue_token(user)
        data = {'status': 1, 'message': 'ok', 'token': q['token'], 'user': self.pub(user)}
        self.json(dict(code=1, msg='登录成功', data=data, **data))

    def get_code(self, p):
        phone = p.get('phone', '')
        if not re.fullmatch(r'\d{6,15}', phone):
            return self.fail('bad phone number')
        code = '%06d' % random.randint(0, 999999)
        SMS[phone] = (code, time.time() + 300)
        print('[SMS stand-in] phone %s code %s' % (phone, code), flush=True)
        self.json({'code': 1, 'msg': 'code sent', 'message': '验证码已发送'})

    def login_code(self, p):
        phone, code = p.get('phone', ''), p.get('code', '')
        want = SMS.get(phone)
        if not want or want[1] < time.time() or want[0] != code:
            return self.fail('验证码错误 / wrong code')
        del SMS[phone]
        user = user_for(phone)
        token, user = issue_token(user), self.pub(user)
        self.json({'code': 1, 'msg': '登录成功', 'message': '登录成功', 'token': token, 'id': user['id'],
                   'user': user, 'data': {'token': token, 'uid': user['uid'], 'id': user['id'], 'user': user}})

    def user_info(self, p):
        user = self.user()
        if not user:
            return self.fail('unknown token')
        self.ok({'info': self.pub(user)}, token=self.headers.get('token'))

    # ---- billing stand-in ----
    def vip_list(self, p):
        self.ok({'list': [{k: x[k] for k in x if k != 'month'} for x in CAT['vip_packages']],
                 'default_qrcode': 'umuttv-pay:choose-package'})

    def switch_vip(self, p):
        if not self.user():
            return self.fail('login first / 请先登录')
        pkg = next((x for x in CAT['vip_packages'] if str(x['id']) == p.get('id')), None)
        if not pkg:
            return self.fail('unknown package')
        sn = time.strftime('%Y%m%d%H%M%S') + '%04d' % (len(ORDERS) + 1)
        ORDERS[sn] = {'pkg': pkg, 'user': self.user()}
        pay_type = p.get('pay_type', '1')
        self.ok({'code_url': 'umuttv-pay:wechat:' + sn, 'qr_code': 'umuttv-pay:alipay:' + sn,
                 'order_sn': sn, 'price': pkg['price_now'], 'pay_type': pay_type})

    def order(self, p):
        o = ORDERS.get(p.get('order_sn', ''))
        if not o:
            return self.fail('unknown order')
        self.ok({'pay_status': 0, 'pay_time': 0, 'month': o['pkg']['month'], 'vip_end': ''})  # never paid

    def progress(self, p):
        token = self.headers.get('token', '')
        if token not in TOKENS:
            return self.fail('login first / 请先登录')
        PROGRESS.setdefault(token, {})[int(p.get('pid') or 0)] = p
        self.json({'code': 1, 'msg': 'ok', 'message': 'ok'})


H = Handler
ROUTES = {'api/enew/home': H.home, 'api/tvapp/home': H.home, 'api/enew/search': H.search,
          'api/enew/getDetail': H.detail, 'api/shome/getDetail': H.detail,
          'api/shome/getCurrents': H.currents, 'api/shome/getvideotil': H.videotil,
          'api/shome/cate': H.cate, 'api/shome/get_type_list': H.type_list,
          'api/enew/dev': H.dev, 'api/tvapp/dev': H.dev,
          'api/login/generate_qrcode': H.qr_new, 'api/login/check_status': H.qr_status, 'scan': H.scan,
          'api/login/get_code': H.get_code, 'api/login/login_code': H.login_code,
          'api/xuser/user_info': H.user_info, 'api/xpay/vip_list2': H.vip_list,
          'api/tvapp/tv_switch_vip': H.switch_vip, 'api/tvapp/get_ordersn': H.order,
          'api/xuser/look_progress': H.progress}

if __name__ == '__main__':
    ap = argparse.ArgumentParser(description='UmutTV API stand-in')
    ap.add_argument('port', nargs='?', type=int, default=8089)
    ap.add_argument('--version', help='app_version_name to offer (default 1.0.0: no update)')
    ap.add_argument('--update-file', help='file served at /update.apk')
    ARGS = ap.parse_args()
    srv = ThreadingHTTPServer(('127.0.0.1', ARGS.port), Handler)
    print('UmutTV stub on http://127.0.0.1:%d' % ARGS.port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
