-- Tables of the local station DB (provider.localstation). Rows are inserted from
-- stations.tsv and lines.tsv; latitude/longitude are in milliseconds of arc.
CREATE TABLE station (node_id TEXT PRIMARY KEY, name TEXT NOT NULL, kana TEXT, prefecture_code INTEGER, prefecture_name TEXT, latitude_ms INTEGER, longitude_ms INTEGER);
CREATE TABLE line (line_id TEXT PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE station_line (node_id TEXT NOT NULL, line_id TEXT NOT NULL, seq INTEGER NOT NULL);
CREATE TABLE db_version (version TEXT NOT NULL);
