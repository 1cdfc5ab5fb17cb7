package com.sysazo.stubserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes on the stand-in's rail network (test code). Trains run on every line in both directions
 * every HEADWAY_MIN minutes from the line's end, taking minutesBetween() from station to station;
 * changing trains takes TRANSFER_MIN minutes.
 */
class RouteFinder {

    static final int HEADWAY_MIN = 10;
    static final int TRANSFER_MIN = 5;

    /** Route search (timed()): the first and the last train leave a line's end at these minutes of the day. */
    static final int FIRST_TRAIN_MIN = 5 * 60;
    static final int LAST_TRAIN_MIN = 23 * 60 + 50;
    /** Shinkansen (data/superexpress.tsv, only its stations of stations.tsv): every 20 minutes, 40% of the time, a surcharge. */
    static final int SHINKANSEN_HEADWAY_MIN = 20;
    static final int SHINKANSEN_SPEED_PERCENT = 40;
    static final int SHINKANSEN_CHARGE = 870;

    /** One ride on one line: from dep to arv, departing and arriving at the given times. */
    static class Leg {
        final StubData.Line line;
        final String dep;
        final String arv;
        /** true when the train runs against the line's station order. */
        final boolean reverse;
        Calendar depTime;
        Calendar arvTime;

        Leg(StubData.Line line, String dep, String arv) {
            this.line = line;
            this.dep = dep;
            this.arv = arv;
            this.reverse = line.stations.indexOf(arv) < line.stations.indexOf(dep);
        }

        /** The stations passed, dep and arv included. */
        List<String> stops() {
            int from = line.stations.indexOf(dep);
            int to = line.stations.indexOf(arv);
            List<String> stops = new ArrayList<String>();
            for (int i = from; ; i += reverse ? -1 : 1) {
                stops.add(line.stations.get(i));
                if (i == to) {
                    return stops;
                }
            }
        }

        /** The station the train is bound for. */
        String terminal() {
            return line.stations.get(reverse ? 0 : line.stations.size() - 1);
        }
    }

    private final StubData data;
    private Map<String, StubData.Line> shinkansen;

    RouteFinder(StubData data) {
        this.data = data;
    }

    /** The Shinkansen lines of data/superexpress.tsv over the stations of stations.tsv. */
    Map<String, StubData.Line> shinkansen() {
        if (shinkansen == null) {
            shinkansen = new LinkedHashMap<String, StubData.Line>();
            File file = new File(data.getDir(), "superexpress.tsv");
            try {
                for (String[] row : StubData.readTsv(file)) {
                    if ("line".equals(row[0])) {
                        StubData.Line line = new StubData.Line(row[1], row[2]);
                        for (String code : row[3].split(",")) {
                            if (data.getStation(code) != null) {
                                line.stations.add(code);
                            }
                        }
                        if (line.stations.size() > 1) {
                            shinkansen.put(line.id, line);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return shinkansen;
    }

    /** A line of lines.tsv or a Shinkansen line; null if there is none. */
    StubData.Line line(String id) {
        return data.getLines().containsKey(id) ? data.getLines().get(id) : shinkansen().get(id);
    }

    /** The lines the route search rides: lines.tsv, and the Shinkansen unless left out. */
    List<StubData.Line> network(boolean withShinkansen) {
        List<StubData.Line> lines = new ArrayList<StubData.Line>(data.getLines().values());
        if (withShinkansen) {
            lines.addAll(shinkansen().values());
        }
        return lines;
    }

    boolean isShinkansen(StubData.Line line) {
        return shinkansen().containsKey(line.id);
    }

    private int headway(StubData.Line line) {
        return isShinkansen(line) ? SHINKANSEN_HEADWAY_MIN : HEADWAY_MIN;
    }

    /** Riding time between two stops of the line: minutesBetween(), cut for the Shinkansen. */
    int minutesOn(StubData.Line line, String a, String b) {
        int minutes = minutesBetween(a, b);
        return isShinkansen(line) ? Math.max(1, minutes * SHINKANSEN_SPEED_PERCENT / 100) : minutes;
    }

    /** Minutes from the line's end to the leg's dep, and from dep to arv. */
    private int[] offsetAndRide(Leg leg) {
        List<String> order = new ArrayList<String>(leg.line.stations);
        if (leg.reverse) {
            Collections.reverse(order);
        }
        int offset = 0;
        for (int i = 1; i <= order.indexOf(leg.dep); i++) {
            offset += minutesOn(leg.line, order.get(i - 1), order.get(i));
        }
        int ride = 0;
        List<String> stops = leg.stops();
        for (int i = 1; i < stops.size(); i++) {
            ride += minutesOn(leg.line, stops.get(i - 1), stops.get(i));
        }
        return new int[] {offset, ride};
    }

    /**
     * Every ride from start to goal on the given lines in at most maxLegs legs that passes no
     * station twice (changing at a station only to another line).
     */
    List<List<Leg>> routes(String start, String goal, Collection<StubData.Line> lines, int maxLegs) {
        List<List<Leg>> found = new ArrayList<List<Leg>>();
        List<String> seen = new ArrayList<String>();
        seen.add(start);
        routes(start, goal, lines, maxLegs, new ArrayList<Leg>(), seen, found);
        return found;
    }

    private void routes(String at, String goal, Collection<StubData.Line> lines, int maxLegs, List<Leg> legs,
                        List<String> seen, List<List<Leg>> found) {
        if (legs.size() == maxLegs) {
            return;
        }
        for (StubData.Line line : lines) {
            if (!line.stations.contains(at) || (!legs.isEmpty() && legs.get(legs.size() - 1).line == line)) {
                continue;
            }
            for (String arv : line.stations) {
                if (arv.equals(at)) {
                    continue;
                }
                Leg leg = new Leg(line, at, arv);
                List<String> stops = leg.stops().subList(1, leg.stops().size());
                if (!Collections.disjoint(stops, seen)) {
                    continue;
                }
                legs.add(leg);
                if (arv.equals(goal)) {
                    found.add(new ArrayList<Leg>(legs));
                } else if (!stops.contains(goal)) {
                    seen.addAll(stops);
                    routes(arv, goal, lines, maxLegs, legs, seen, found);
                    seen.subList(seen.size() - stops.size(), seen.size()).clear();
                }
                legs.remove(legs.size() - 1);
            }
        }
    }

    /**
     * Times of the legs (timed(), a new copy) on the trains of the day: forward from ready (the
     * first train leaving at or after it; after the last train, the next day's first) or, when
     * forward is false, backward to ready (the last arrival at or before it; before the first train,
     * the day before's last). Changing trains takes transferMin minutes.
     */
    List<Leg> timed(List<Leg> path, Calendar ready, int transferMin, boolean forward) {
        List<Leg> legs = copy(path);
        Calendar at = (Calendar) ready.clone();
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        for (int k = 0; k < legs.size(); k++) {
            Leg leg = legs.get(forward ? k : legs.size() - 1 - k);
            int[] times = offsetAndRide(leg);
            int headway = headway(leg.line);
            Calendar midnight = (Calendar) at.clone();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            // the train's departure from the line's end, in minutes from midnight (below 0: the day before)
            int train;
            if (forward) {
                train = (int) Math.ceil((minute - times[0]) / (double) headway) * headway;
                if (train > LAST_TRAIN_MIN) {
                    train = FIRST_TRAIN_MIN + 24 * 60;
                } else if (train > LAST_TRAIN_MIN - 24 * 60 && train < FIRST_TRAIN_MIN) {
                    train = FIRST_TRAIN_MIN;
                }
            } else {
                train = (int) Math.floor((minute - times[0] - times[1]) / (double) headway) * headway;
                if (train > LAST_TRAIN_MIN) {
                    train = LAST_TRAIN_MIN;
                } else if (train > LAST_TRAIN_MIN - 24 * 60 && train < FIRST_TRAIN_MIN) {
                    train = LAST_TRAIN_MIN - 24 * 60;
                }
            }
            leg.depTime = (Calendar) midnight.clone();
            leg.depTime.add(Calendar.MINUTE, train + times[0]);
            leg.arvTime = (Calendar) leg.depTime.clone();
            leg.arvTime.add(Calendar.MINUTE, times[1]);
            at = (Calendar) (forward ? leg.arvTime : leg.depTime).clone();
            at.add(Calendar.MINUTE, forward ? transferMin : -transferMin);
        }
        return legs;
    }

    /** Riding time between two neighbouring stations: 2 minutes, plus 1 per kilometre beyond 1. */
    int minutesBetween(String a, String b) {
        StubData.Station s = data.getStation(a);
        StubData.Station t = data.getStation(b);
        int metres = StubData.distance(s.latitude, s.longitude, t.latitude, t.longitude);
        return 2 + Math.max(0, (metres - 1000) / 1000);
    }

    int metres(Leg leg) {
        int sum = 0;
        List<String> stops = leg.stops();
        for (int i = 1; i < stops.size(); i++) {
            StubData.Station s = data.getStation(stops.get(i - 1));
            StubData.Station t = data.getStation(stops.get(i));
            sum += StubData.distance(s.latitude, s.longitude, t.latitude, t.longitude);
        }
        return sum;
    }

    /**
     * The legs a route parameter names ("dep-line-arv,..."), turned round when they run from goal
     * to start; null unless they join start to goal.
     */
    List<Leg> fromParam(String param, String start, String goal) {
        if (param == null || param.isEmpty()) {
            return null;
        }
        List<Leg> legs = new ArrayList<Leg>();
        for (String part : param.split(",")) {
            String[] p = part.split("-");
            StubData.Line line = p.length == 3 ? data.getLines().get(p[1]) : null;
            if (line == null || !line.stations.contains(p[0]) || !line.stations.contains(p[2]) || p[0].equals(p[2])) {
                return null;
            }
            legs.add(new Leg(line, p[0], p[2]));
        }
        if (joins(legs, start, goal)) {
            return legs;
        }
        List<Leg> back = new ArrayList<Leg>();
        for (Leg leg : legs) {
            back.add(new Leg(leg.line, leg.arv, leg.dep));
        }
        Collections.reverse(back);
        return joins(back, start, goal) ? back : null;
    }

    private static boolean joins(List<Leg> legs, String start, String goal) {
        String at = start;
        for (Leg leg : legs) {
            if (!leg.dep.equals(at)) {
                return false;
            }
            at = leg.arv;
        }
        return at.equals(goal);
    }

    /**
     * The legs of the quickest ride from start to goal (riding time plus TRANSFER_MIN per change,
     * waiting left out); null when the stations are not joined or are the same.
     */
    List<Leg> fastest(String start, String goal) {
        if (data.getStation(start) == null || data.getStation(goal) == null || start.equals(goal)) {
            return null;
        }
        // Dijkstra over (station, line) states.
        Map<String, Integer> cost = new HashMap<String, Integer>();
        Map<String, String> prev = new HashMap<String, String>();
        List<String> open = new ArrayList<String>();
        for (String lineId : data.getStation(start).lines) {
            String state = start + "@" + lineId;
            cost.put(state, 0);
            open.add(state);
        }
        String best = null;
        while (!open.isEmpty()) {
            String state = open.get(0);
            for (String s : open) {
                if (cost.get(s) < cost.get(state)) {
                    state = s;
                }
            }
            open.remove(state);
            String station = state.substring(0, state.indexOf('@'));
            String lineId = state.substring(state.indexOf('@') + 1);
            if (station.equals(goal)) {
                best = state;
                break;
            }
            List<String> next = new ArrayList<String>();
            List<Integer> add = new ArrayList<Integer>();
            List<String> order = data.getLines().get(lineId).stations;
            int i = order.indexOf(station);
            for (int j : new int[] {i - 1, i + 1}) {
                if (j >= 0 && j < order.size()) {
                    next.add(order.get(j) + "@" + lineId);
                    add.add(minutesBetween(station, order.get(j)));
                }
            }
            for (String other : data.getStation(station).lines) {
                if (!other.equals(lineId)) {
                    next.add(station + "@" + other);
                    add.add(TRANSFER_MIN);
                }
            }
            for (int k = 0; k < next.size(); k++) {
                int c = cost.get(state) + add.get(k);
                Integer old = cost.get(next.get(k));
                if (old == null || c < old) {
                    cost.put(next.get(k), c);
                    prev.put(next.get(k), state);
                    if (!open.contains(next.get(k))) {
                        open.add(next.get(k));
                    }
                }
            }
        }
        if (best == null) {
            return null;
        }
        // Walk back, cutting a leg wherever the line changes.
        List<Leg> legs = new ArrayList<Leg>();
        String state = best;
        String legEnd = best.substring(0, best.indexOf('@'));
        while (prev.containsKey(state)) {
            String before = prev.get(state);
            String lineId = state.substring(state.indexOf('@') + 1);
            if (!before.substring(before.indexOf('@') + 1).equals(lineId)) {
                String here = state.substring(0, state.indexOf('@'));
                if (!here.equals(legEnd)) {
                    legs.add(0, new Leg(data.getLines().get(lineId), here, legEnd));
                }
                legEnd = before.substring(0, before.indexOf('@'));
            }
            state = before;
        }
        String lineId = state.substring(state.indexOf('@') + 1);
        legs.add(0, new Leg(data.getLines().get(lineId), start, legEnd));
        return legs;
    }

    /**
     * Sets the times of the legs for the first train leaving at or after ready, changing trains
     * in TRANSFER_MIN minutes; returns the legs.
     */
    List<Leg> schedule(List<Leg> legs, Calendar ready) {
        Calendar at = (Calendar) ready.clone();
        for (Leg leg : legs) {
            // Minutes from the line's end to dep for a train in this direction.
            List<String> order = new ArrayList<String>(leg.line.stations);
            if (leg.reverse) {
                Collections.reverse(order);
            }
            int offset = 0;
            for (int i = 1; i <= order.indexOf(leg.dep); i++) {
                offset += minutesBetween(order.get(i - 1), order.get(i));
            }
            Calendar dep = (Calendar) at.clone();
            dep.set(Calendar.SECOND, 0);
            dep.set(Calendar.MILLISECOND, 0);
            if (dep.before(at)) {
                dep.add(Calendar.MINUTE, 1);
            }
            int minuteOfDay = dep.get(Calendar.HOUR_OF_DAY) * 60 + dep.get(Calendar.MINUTE);
            int wait = ((offset - minuteOfDay) % HEADWAY_MIN + HEADWAY_MIN) % HEADWAY_MIN;
            dep.add(Calendar.MINUTE, wait);
            Calendar arv = (Calendar) dep.clone();
            List<String> stops = leg.stops();
            for (int i = 1; i < stops.size(); i++) {
                arv.add(Calendar.MINUTE, minutesBetween(stops.get(i - 1), stops.get(i)));
            }
            leg.depTime = dep;
            leg.arvTime = arv;
            at = (Calendar) arv.clone();
            at.add(Calendar.MINUTE, TRANSFER_MIN);
        }
        return legs;
    }

    /** The same legs, without times. */
    static List<Leg> copy(List<Leg> legs) {
        List<Leg> copy = new ArrayList<Leg>();
        for (Leg leg : legs) {
            copy.add(new Leg(leg.line, leg.dep, leg.arv));
        }
        return copy;
    }

    /** The fare of a ride of the given length: 150 yen plus 20 per started 2 km beyond 3 km. */
    static int fare(int metres) {
        return 150 + 20 * (int) Math.ceil(Math.max(0, metres - 3000) / 2000.0);
    }

    /** "dep-line-arv,..." of the legs. */
    static String param(List<Leg> legs) {
        StringBuilder param = new StringBuilder();
        for (Leg leg : legs) {
            param.append(param.length() == 0 ? "" : ",").append(leg.dep).append('-').append(leg.line.id)
                    .append('-').append(leg.arv);
        }
        return param.toString();
    }
}
