#!/usr/bin/env python3
"""Builds the seed question database src/main/assets/databases/data_eng from questions_eng.tsv,
with the schema of AppDatabase.OpenHelper.onCreate. Run from the project root:
python3 src/main/seed/make_seed.py"""
import os, re, sqlite3
root = os.path.dirname(os.path.abspath(__file__))
java = open(os.path.join(root, '..', 'java', 'app', 'util', 'AppDatabase.java'), encoding='utf-8').read()
out = os.path.join(root, '..', 'assets', 'databases', 'data_eng')
os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
# The same CREATE TABLE statements the app runs on a fresh install, read from AppDatabase.java.
for sql in re.findall(r'"(CREATE (?:TABLE|UNIQUE INDEX) IF NOT EXISTS[^"]*)"', java):
    db.execute(sql)
db.execute("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT)")
db.execute("INSERT INTO android_metadata VALUES ('en_US')")
for line in open(os.path.join(root, 'questions_eng.tsv'), encoding='utf-8'):
    if line.startswith('#') or not line.strip():
        continue
    f = [x.strip() for x in line.rstrip('\n').split('\t')]
    cloud_id, category, rating, flags, q, a, w1, w2, w3, title, wiki, attribution = f
    db.execute("INSERT INTO MC_Questions (Question, Category, CorrectAnswer, WA1, WA2, WA3, rating, percent, checked,"
               " timesUpdated, cloud_id, parent_lang_id, q_id, localStatus, wikiLink, searchText, Language, imgTitleQ,"
               " flags, imgattribution, isEncrypted, dateGT) VALUES (?,?,?,?,?,?,?,50,1,0,?,0,0,'new',?,?, 'eng',?,?,?,0,'2024-01-01 00:00:00')",
               (q, category, a, w1, w2, w3, int(rating), int(cloud_id), 'https://en.wikipedia.org/wiki/' + wiki, a, title, flags, attribution))
db.execute("PRAGMA user_version = 1")
db.commit()
db.close()
print(out)
