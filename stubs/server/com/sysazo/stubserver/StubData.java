package com.sysazo.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's server (test code): the small rail network the stand-in answers from,
 * read from stubs/server/data (stations.tsv, lines.tsv, app.properties).
 */
public class StubData {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final double EARTH_RADIUS_M = 6371000.0;

    public static class Station {
        public final String code;
        public final String name;
        public final String kana;
        public final int prefectureCode;
        public final String prefectureName;
        public final double latitude;
        public final double longitude;
        /** Ids of the lines that stop here, in lines.tsv order. */
        public final List<String> lines = new ArrayList<String>();

        Station(String code, String name, String kana, int prefectureCode, String prefectureName,
                double latitude, double longitude) {
            this.code = code;
            this.name = name;
            this.kana = kana;
            this.prefectureCode = prefectureCode;
            this.prefectureName = prefectureName;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public long getLatitudeMillisec() {
            return Math.round(latitude * 3600000.0);
        }

        public long getLongitudeMillisec() {
            return Math.round(longitude * 3600000.0);
        }
    }

    public static class Line {
        public final String id;
        public final String name;
        /** Station codes in running order. */
        public final List<String> stations = new ArrayList<String>();

        Line(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A station and its distance in metres from a point. */
    public static class Nearby {
        public final Station station;
        public final int distance;

        Nearby(Station station, int distance) {
            this.station = station;
            this.distance = distance;
        }
    }

    private final File dir;
    private final Map<String, Station> stations = new LinkedHashMap<String, Station>();
    private final Map<String, Line> lines = new LinkedHashMap<String, Line>();
    private final Properties app = new Properties();

    public StubData(File dir) throws IOException {
        this.dir = dir;
        for (String[] row : readTsv(new File(dir, "stations.tsv"))) {
            Station station = new Station(row[0], row[1], row[2], Integer.parseInt(row[3]), row[4],
                    Double.parseDouble(row[5]), Double.parseDouble(row[6]));
            stations.put(station.code, station);
        }
        for (String[] row : readTsv(new File(dir, "lines.tsv"))) {
            Line line = new Line(row[0], row[1]);
            for (String code : row[2].split(",")) {
                Station station = stations.get(code.trim());
                if (station == null) {
                    throw new IOException("line " + line.id + " names unknown station " + code);
                }
                line.stations.add(station.code);
                if (!station.lines.contains(line.id)) {
                    station.lines.add(line.id);
                }
            }
            lines.put(line.id, line);
        }
        Reader reader = new InputStreamReader(new FileInputStream(new File(dir, "app.properties")), UTF8);
        try {
            app.load(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * The data folder: the system property "sysazo.stub.data", else stubs/server/data under the
     * working directory (the project folder when Maven runs the tests).
     */
    public static StubData load() throws IOException {
        return new StubData(new File(System.getProperty("sysazo.stub.data", "stubs/server/data")));
    }

    static List<String[]> readTsv(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        if (!file.exists()) {
            return rows;
        }
        for (String line : Files.readAllLines(file.toPath(), UTF8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            rows.add(line.split("\t"));
        }
        return rows;
    }

    public File getDir() {
        return dir;
    }

    public Map<String, Station> getStations() {
        return Collections.unmodifiableMap(stations);
    }

    public Station getStation(String code) {
        return stations.get(code);
    }

    public Map<String, Line> getLines() {
        return Collections.unmodifiableMap(lines);
    }

    public String getAppValue(String key) {
        return app.getProperty(key);
    }

    /**
     * Great-circle distance in metres.
     */
    public static int distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a))));
    }

    /**
     * The stations within radius metres of a point, nearest first, at most limit of them.
     */
    public List<Nearby> findNearby(double latitude, double longitude, int radius, int limit) {
        List<Nearby> found = new ArrayList<Nearby>();
        for (Station station : stations.values()) {
            int d = distance(latitude, longitude, station.latitude, station.longitude);
            if (d <= radius) {
                found.add(new Nearby(station, d));
            }
        }
        Collections.sort(found, new Comparator<Nearby>() {
            @Override
            public int compare(Nearby a, Nearby b) {
                return a.distance - b.distance;
            }
        });
        return found.size() > limit ? new ArrayList<Nearby>(found.subList(0, limit)) : found;
    }
}
