/*
 * Loads a binary station map from a raw resource chosen by route type, parsing a header and then a
 * stream of typed elements into lines, stations and text labels. Labels arrive before the station
 * they name and are joined into that station's name. Once loaded, it draws the map, finds stations
 * by point or name, and places a Connection along a line. To do that it projects both stations
 * onto each line and interpolates between their distances by the connection's fraction.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pelvilio.tripview.lite.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationMap {
    private List<RoutePath> lines;
    private List<Callout> stations;
    private List<TextLabel> labels;
    private Paint labelPaint;
    private Paint stationPaint;
    /**
     * Map bounds from the header: a minimum corner plus an extent, so getMaxX returns minX +
     * extentX.
     */
    private float minX;
    private float minY;
    private float extentX;
    private float extentY;
    private float ratioX;
    private float ratioY;

    /**
     * Reads the whole resource eagerly and closes the stream in finally even when a read throws; a
     * truncated file reaches the caller as an EOFException.
     */
    public StationMap(Context context, String routeType) throws IOException {
        // Gives 0 for any type other than "syd-trains"; isSupported exposes the same test so a
        // caller can check before constructing.
        int resourceId = rawResourceFor(routeType);
        InputStream is = context.getResources().openRawResource(resourceId);
        DataInputStream dis = new DataInputStream(is);
        lines = new ArrayList<>();
        stations = new ArrayList<>();
        labels = new ArrayList<>();

        // labelPaint is shared by every TextLabel at draw time, while stationPaint is handed to
        // each Callout as it is built.
        Typeface typeFace = Typeface.create("Arial", Typeface.NORMAL);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(8);
        labelPaint.setTypeface(typeFace);

        stationPaint = new Paint();
        stationPaint.setAntiAlias(true);

        try {
            // Leading header value is not used
            dis.readInt();
            // The header holds an int count, then six big-endian floats: min X/Y, extent X/Y and
            // ratio X/Y.
            int elementCount = dis.readInt();
            minX = dis.readFloat();
            minY = dis.readFloat();
            extentX = dis.readFloat();
            extentY = dis.readFloat();
            ratioX = dis.readFloat();
            ratioY = dis.readFloat();

            // Labels (type 3) come before the station (type 2) they name, and their texts are
            // joined with spaces. E.g. labels "Central" and "Station" followed by a station give
            // it the name "Central Station", and both labels are attached to it.
            String pendingStationName = null;
            int pendingStationLabels = 0;
            for (int idx = 0; idx < elementCount; ++idx) {
                int elementType = dis.readByte();
                switch (elementType) {
                case 1:
                    // Each line's index is its position in lines, which routeBetween relies on
                    // when it looks lines up by that index.
                    lines.add(new RoutePath(lines.size(), dis));
                    break;
                case 2:
                    Callout station = new Callout(pendingStationName, dis, stationPaint);
                    stations.add(station);
                    attachLabels(station, pendingStationLabels);
                    // Reset so the next station's name is built from its own labels only.
                    pendingStationName = null;
                    pendingStationLabels = 0;
                    break;
                case 3:
                    TextLabel tl = new TextLabel(dis);
                    labels.add(tl);
                    if (pendingStationName != null) {
                        pendingStationName += " " + tl.getText();
                    } else {
                        pendingStationName = tl.getText();
                    }
                    pendingStationLabels++;
                    break;
                default:
                    break;
                }
            }
        } finally {
            dis.close();
        }
    }

    /**
     * A station's labels are the last labelCount in the list: with 5 labels and a count of 2,
     * indices 3 and 4 are marked. A count of 0 marks none.
     */
    private void attachLabels(Callout station, int labelCount) {
        int size = labels.size();
        for (int labelIdx = size - labelCount; labelIdx < size; ++labelIdx) {
            labels.get(labelIdx).setMarker(station);
        }
    }

    public static boolean isSupported(String routeType) {
        return rawResourceFor(routeType) != 0;
    }

    private static int rawResourceFor(String routeType) {
        if (routeType.equals("syd-trains")) {
            return R.raw.syd_trains_map;
        }
        return 0;
    }

    /**
     * Returns the first station in file order whose contains accepts the point, or null.
     */
    public Callout stationAt(float x, float y) {
        for (Callout station : stations) {
            if (station.contains(x, y)){
                return station;
            }
        }
        return null;
    }

    public float getRatioX() {
        return ratioX;
    }

    public float getRatioY() {
        return ratioY;
    }

    /**
     * An exact hit wins. Otherwise the nearest station counts only within 15 units: squared
     * distance 200 (about 14.1) is accepted, 250 (about 15.8) is not.
     */
    public Callout nearestStationWithin(float x, float y) {
        Callout nearestStation = stationAt(x, y);
        if (nearestStation != null) {
            return nearestStation;
        }
        nearestStation = nearestStation(x, y);
        if (Math.sqrt(nearestStation.distanceSquared(x, y)) <= 15) {
            return nearestStation;
        }
        return null;
    }

    public float getMinY() {
        return minY;
    }

    /**
     * Drawn in this order so labels sit over lines and stations over both.
     */
    public void draw(Canvas canvas) {
        for (RoutePath line : lines) {
            line.draw(canvas);
        }
        for (TextLabel label : labels) {
            label.draw(canvas, labelPaint);
        }
        for (Callout station : stations) {
            station.draw(canvas, 0);
        }
    }

    /**
     * The spec format is from:to:name:fraction, e.g. "Central:Redfern:T1:0.5". Fewer than four
     * fields gives null and extra fields are ignored. A non-numeric fraction throws
     * NumberFormatException, and stations are matched by their joined label text.
     */
    public Connection parseConnection(String connectionSpec) {
        String[] params = connectionSpec.split(":");
        if (params.length < 4) {
            return null;
        }

        String fromLabel = params[0];
        String toLabel = params[1];
        String name = params[2];
        float fraction = Float.parseFloat(params[3]);

        Callout fromStation = findStation(fromLabel);
        Callout toStation = findStation(toLabel);
        if (fromStation != null && toStation != null) {
            Connection c = new Connection();
            c.setFrom(fromStation);
            c.setTo(toStation);
            c.setName(name);
            c.setFraction(fraction);
            return c;
        }
        return null;
    }

    public float getMaxY() {
        return minY + extentY;
    }

    /**
     * Six floats are read as scaleX, skewY, skewX, scaleY, transX, transY and placed into
     * Android's row-major 3x3 array. The bottom row is fixed at 0, 0, 1 for an affine transform.
     */
    public static Matrix readMatrix(DataInputStream dis) throws IOException {
        Matrix matrix = new Matrix();
        float[] matrixValues = new float[9];
        matrixValues[0] = dis.readFloat();
        matrixValues[3] = dis.readFloat();
        matrixValues[6] = 0;
        matrixValues[1] = dis.readFloat();
        matrixValues[4] = dis.readFloat();
        matrixValues[7] = 0;
        matrixValues[2] = dis.readFloat();
        matrixValues[5] = dis.readFloat();
        matrixValues[8] = 1;
        matrix.setValues(matrixValues);
        return matrix ;
    }

    public float getMinX() {
        return minX;
    }

    /**
     * Linear scan on squared distance, with no square roots; ties keep the earlier station, and an
     * empty list gives null.
     */
    public Callout nearestStation(float x, float y) {
        float nearestDistance = Float.MAX_VALUE;
        Callout nearestStation = null;
        for (Callout station : stations) {
            float d = station.distanceSquared(x, y);
            if (d < nearestDistance) {
                nearestDistance = d;
                nearestStation = station;
            }
        }
        return nearestStation;
    }

    /**
     * Exact, case-sensitive match on the station's label; logs and returns null when none matches.
     */
    public Callout findStation(String stationName) {
        for (Callout station : stations) {
            if (station.getLabel().equals(stationName)) {
                return station;
            }
        }
        TripUtils.log("Station %s not found", stationName);
        return null;
    }

    /**
     * Maps each line's list position to the station's distance along it. A negative projection is
     * taken as the station not being on that line, and that line is left out.
     */
    private HashMap<Integer, Float> distancesFrom(Callout station) {
        HashMap<Integer, Float> distances = new HashMap<>();
        int lineIdx = 0;
        for (RoutePath line : lines) {
            float pathDist = line.projectMarker(station);
            if (pathDist >= 0) {
                distances.put(lineIdx, pathDist);
            }
            ++lineIdx;
        }
        return distances;
    }

    /**
     * Candidate lines are those both stations project onto. A line whose tag matches the
     * connection name is preferred, else the first candidate in HashMap iteration order. The
     * position is interpolated: fromDist 100, toDist 300 and fraction 0.25 give 150. Returns null
     * when no line holds both stations.
     */
    public PathLocation routeBetween(Connection connection) {
        HashMap<Integer, Float> fromDistances = distancesFrom(connection.getFrom());
        HashMap<Integer, Float> toDistances = distancesFrom(connection.getTo());
        List<RoutePath> potentialLines = new ArrayList<>();

        for (Integer routeIdx : fromDistances.keySet()) {
            if (toDistances.keySet().contains(routeIdx)) {
                RoutePath line = lines.get(routeIdx);
                potentialLines.add(line);
            }
        }

        int lineCount = potentialLines.size();
        if (lineCount == 0) {
            return null;
        }

        RoutePath line = null;
        for (RoutePath potentialLine : potentialLines) {
            if (potentialLine.hasTag(connection.getName())) {
                line = potentialLine;
                break;
            }
        }
        if (line == null) {
            line = potentialLines.get(0);
        }

        // Looking up by getIndex works because each RoutePath's index matches its list position,
        // as set in the constructor.
        float fromDist = fromDistances.get(line.getIndex());
        float toDist = toDistances.get(line.getIndex());
        float pathDist = fromDist + ((toDist - fromDist) * connection.getFraction());
        PathLocation loc = line.locateAt(pathDist, toDist);
        loc.setRoute(connection);
        return loc;
    }

    /**
     * Same interpolation as routeBetween, but on a line the caller picks. lines.get throws
     * IndexOutOfBoundsException for a bad index, and null comes back if either station isn't on
     * that line.
     */
    public PathLocation routeOnLine(Connection connection, int lineIdx) {
        RoutePath line = lines.get(lineIdx);
        float fromDist = line.projectMarker(connection.getFrom());
        float toDist = line.projectMarker(connection.getTo());

        if (fromDist < 0 || toDist < 0) {
            return null;
        }

        float pathDist = fromDist + ((toDist - fromDist) * connection.getFraction());
        PathLocation loc = line.locateAt(pathDist, toDist);
        loc.setRoute(connection);
        return loc;
    }

    public float getMaxX() {
        return minX + extentX;
    }

}
