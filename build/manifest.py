#!/usr/bin/env python3
"""Lists the activities, services and receivers among the built classes (from source, following extends)
and writes them into src/main/AndroidManifest.xml between <!--COMPONENTS--> markers (after excludes.py)."""
import os, re
os.chdir(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
excluded = set(open('target/excluded.txt').read().split()) if os.path.exists('target/excluded.txt') else set()
classes = {}  # fqn -> (super fqn or simple, abstract, file)
for d in ['src/main/java', 'stubs/src']:
    for dp, dn, fn in os.walk(d):
        for f in fn:
            if not f.endswith('.java'): continue
            p = os.path.join(dp, f)
            if p in excluded: continue
            t = open(p, encoding='utf-8', errors='ignore').read()
            t = re.sub(r'//[^\n]*|/\*.*?\*/', ' ', t, flags=re.S)
            pm = re.search(r'^\s*package\s+([\w.]+)', t, re.M); pkg = pm.group(1) if pm else ''
            m = re.search(r'public\s+((?:abstract\s+|final\s+)*)class\s+' + re.escape(f[:-5]) + r'\b(?:\s*<[^{]*?>)?\s*(?:extends\s+([\w.]+))?', t)
            if not m: continue
            sup = m.group(2) or ''
            if sup and '.' not in sup:
                im = re.search(r'import\s+([\w.]+\.' + sup + r')\s*;', t)
                sup = im.group(1) if im else (pkg + '.' + sup if os.path.exists(os.path.join(dp, sup + '.java')) else sup)
            classes[pkg + '.' + f[:-5]] = (sup, 'abstract' in (m.group(1) or ''), p)
ACT = {'android.app.Activity', 'Activity', 'android.support.v7.app.AppCompatActivity', 'android.support.v4.app.FragmentActivity',
       'android.app.TabActivity', 'android.app.ListActivity', 'android.preference.PreferenceActivity', 'android.app.ActivityGroup'}
SRV = {'android.app.Service', 'android.app.IntentService', 'Service', 'IntentService', 'android.support.v4.app.JobIntentService',
       'android.widget.RemoteViewsService'}
RCV = {'android.content.BroadcastReceiver', 'BroadcastReceiver', 'android.appwidget.AppWidgetProvider'}
def kind(c, seen=()):
    if c in ACT: return 'activity'
    if c in SRV: return 'service'
    if c in RCV: return 'receiver'
    if c in classes and c not in seen: return kind(classes[c][0], seen + (c,))
    return None
out = {'activity': [], 'service': [], 'receiver': []}
for c, (sup, abstract, p) in sorted(classes.items()):
    if abstract or not p.startswith('src/main/java'): continue
    k = kind(c)
    if k: out[k].append(c)
# what the code needs beyond the name: the home-screen widgets (their update broadcast and info), the widget
# list's service (bound by the launcher), the note dialog the note widget opens by its action and the
# manual's web screen, which opens a chat's link card by the IM kit's web view action
WIDGET = '<intent-filter><action android:name="android.appwidget.action.APPWIDGET_UPDATE" /></intent-filter><meta-data android:name="android.appwidget.provider" android:resource="@xml/%s" />'
INNER = {'org.lanvavo.dingwork.widget.WorksAppWidgetProvider': WIDGET % 'works_widget_info',
         'org.lanvavo.dingwork.widget.NoteAppWidgetProvider': WIDGET % 'note_widget_info',
         'org.lanvavo.dingwork.activity.NoteDialogActivity': '<intent-filter><action android:name="android.intent.action.newnotedialog" /><category android:name="android.intent.category.DEFAULT" /></intent-filter>',
         'org.lanvavo.dingwork.activity.ShouceActivity': '<intent-filter><action android:name="io.rong.imkit.intent.action.webview" /><category android:name="android.intent.category.DEFAULT" /></intent-filter>',
         'org.lanvavo.dingwork.receiver.MusicReceiver': '<intent-filter><action android:name="com.brirobex.audio.lay" /></intent-filter>'}
ATTRS = {'org.lanvavo.dingwork.widget.WorksWidgetService': ' android:permission="android.permission.BIND_REMOTEVIEWS"'}
# components that a library declares in its own manifest (a manifest merger would bring them in) and
# the app relies on: okdownload's provider hands OkDownload.with its context; the IM SDK's call screen (its
# stand-in in stubs/src) takes the single audio and video call actions
LIBRARY = ['        <provider android:name="com.liulishuo.okdownload.OkDownloadProvider" android:authorities="org.lanvavo.dingwork.com.liulishuo.okdownload" android:exported="false" />\n',
           '        <activity android:name="io.rong.callkit.SingleCallActivity"><intent-filter><action android:name="io.rong.intent.action.voip.SINGLEAUDIO" /><action android:name="io.rong.intent.action.voip.SINGLEVIDEO" /><category android:name="android.intent.category.DEFAULT" /></intent-filter></activity>\n']
lines = []
for k in ('activity', 'service', 'receiver'):
    for c in out[k]:
        if c.startswith('org.lanvavo.dingwork.') and c in ('org.lanvavo.dingwork.activity.StartActivity', 'org.lanvavo.dingwork.rongIM.activity.ChatActivity'): continue
        if c in INNER:
            lines.append('        <%s android:name="%s"%s>%s</%s>\n' % (k, c, ATTRS.get(c, ''), INNER[c], k))
        else:
            lines.append('        <%s android:name="%s"%s />\n' % (k, c, ATTRS.get(c, '')))
lines += LIBRARY
m = open('src/main/AndroidManifest.xml').read()
m = re.sub(r'<!--COMPONENTS-->.*?<!--/COMPONENTS-->', lambda _: '<!--COMPONENTS-->\n' + ''.join(lines) + '        <!--/COMPONENTS-->', m, flags=re.S)
open('src/main/AndroidManifest.xml', 'w').write(m)
print({k: len(v) for k, v in out.items()})
