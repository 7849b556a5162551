/*
 * Reads one drawable route from a binary stream: stroke width, opaque color, comma-separated tags,
 * then path commands ending in 0. Each command extends the Path used for drawing and appends
 * points, with curves flattened, to a polyline that stores cumulative distance. That polyline
 * answers two queries: how far along the route a callout's anchor lines cross it, and which
 * position and heading lie at a given distance.
 */
package com.pelvilio.tripview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoutePath {
	private List<PathPoint> points;
	private Set<String> tags;
	private Path path;
	private Paint linePaint;
	private Paint outlinePaint;
	private int index;

	public RoutePath(int index, DataInputStream dis) throws IOException {
		this.index = index;

		//Load path and paint instructions
		linePaint = new Paint();
		linePaint.setStrokeWidth(dis.readByte());
		// OR-ing in 0xff000000 forces full alpha whatever the stored top byte holds.
		linePaint.setColor(dis.readInt() | 0xff000000);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);

		outlinePaint = new Paint();
		// The outline is 4 wider and drawn first, so it shows as a 2-pixel white border on each
		// side of the line.
		outlinePaint.setStrokeWidth(linePaint.getStrokeWidth() + 4.0f);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setAntiAlias(true);

		//Tags are a comma separated list
		String tagList = dis.readUTF();
		tags = new HashSet<String>();
		for (String tag : tagList.split(",")) {
			tags.add(tag);
		}

		path = new Path();
		points = new ArrayList<PathPoint>();
		boolean finished = false;
		while (!finished) {
			switch (dis.readByte()) {
			case 0: {//end
				finished = true;
				break;
			}
			case 1: {//MoveTo
				float x = dis.readFloat();
				float y = dis.readFloat();
				path.moveTo(x, y);
				addPoint(new PointF(x, y));
				break;
			}
			case 2: {//LineTo
				float x = dis.readFloat();
				float y = dis.readFloat();
				path.lineTo(x, y);
				addPoint(new PointF(x, y));
				break;
			}
			case 3: {//CurveTo
				float cx1 = dis.readFloat();
				float cy1 = dis.readFloat();
				float cx2 = dis.readFloat();
				float cy2 = dis.readFloat();
				float endX = dis.readFloat();
				float endY = dis.readFloat();
				path.cubicTo(cx1, cy1, cx2, cy2, endX, endY);
				addCurve(new PointF(cx1, cy1), new PointF(cx2, cy2), new PointF(endX, endY));
				break;
			}
			}
		}
	}

	public int getIndex() {
		return index;
	}

	public void draw(Canvas c) {
		c.drawPath(path, outlinePaint);
		c.drawPath(path, linePaint);
	}

	private void addCurve(PointF cp1, PointF cp2, PointF end) {
		//Start of curve is the last point
		PathPoint start = points.get(points.size() - 1);
		CurveFlattener flattener = new CurveFlattener();
		// The flattened points are appended as straight segments, so distance queries treat the
		// curve as a polyline.
		List<PointF> flatPoints = flattener.flatten(start.position, cp1, cp2, end, 1);
		for (PointF point : flatPoints) {
			addPoint(point);
		}
	}

	private void addPoint(PointF point) {
		PathPoint pathPoint = new PathPoint();
		pathPoint.position = point;
		// The first point keeps segment length and cumulative distance at zero; each later one
		// adds its segment to the previous total.
		if (points.size() > 0) {
			PathPoint lastPoint = points.get(points.size() - 1);
			pathPoint.segmentLength = GeometryUtils.distance(lastPoint.position, point);
			pathPoint.cumulativeDistance = lastPoint.cumulativeDistance + pathPoint.segmentLength;
		}
		points.add(pathPoint);
	}

	public float projectMarker(Callout marker) {
		// Both directions are always searched; each gives the distance along the route to the
		// first segment it crosses, or -1.
		float leftRightDistance;
		float topBottomDistance;

		//Need to try both horizontal and vertical directions.

		//Find distance from left to right side of marker
		leftRightDistance = findIntersectionDistance(
				marker.getLeftAnchor(), marker.getRightAnchor());

		//Find distance from top/bottom of marker
		topBottomDistance = findIntersectionDistance(
				marker.getTopAnchor(), marker.getBottomAnchor());

		//Return first found case, horizontal preferred
		if (leftRightDistance >= 0) {
			return leftRightDistance;
		} else if (topBottomDistance >= 0) {
			return topBottomDistance;
		} else {
			return -1;
		}
	}

	public PathLocation locateAt(float requestedDistance, float lastDistance) {
		PathPoint prevPoint = null;
		for (PathPoint point : points) {
			// The loop stops at the first point past the requested distance, so for a request of
			// zero or more prev.cumulativeDistance <= requested < point.cumulativeDistance and the
			// segment length is positive. E.g. cumulative distances 0, 10, 30 and a request of 15
			// stop at the third point with fraction (15-10)/20 = 0.25.
			if (prevPoint != null && point.cumulativeDistance > requestedDistance) {
				//Lerp between last location and current location
				float fraction = (requestedDistance - prevPoint.cumulativeDistance) / point.segmentLength;

				float x = prevPoint.position.x + (point.position.x - prevPoint.position.x) * fraction;
				float y = prevPoint.position.y + (point.position.y - prevPoint.position.y) * fraction;

				PathLocation location = new PathLocation();
				location.setIndex(index);
				location.setDistance(requestedDistance);
				location.setPosition(new PointF(x, y));

				//Work out heading if there is movement
				if (lastDistance > requestedDistance) {
					// The bearing's endpoint order flips with the direction of travel, so
					// decreasing and increasing distance give opposite headings on the same
					// segment.
					location.setHeading(GeometryUtils.bearing(prevPoint.position, point.position));
				} else if (lastDistance < requestedDistance) {
					location.setHeading(GeometryUtils.bearing(point.position, prevPoint.position));
				} else {
					//Not moving
					location.setHeading(-1);
				}

				return location;
			} else {
				prevPoint = point;
			}
		}

		//Requested distance not within route
		return null;
	}

	private float findIntersectionDistance(PointF start, PointF end) {
		PathPoint prevPoint = null;
		//Step through segments along route
		for (PathPoint point : points) {
			if (prevPoint != null) {
				PointF intersectPoint = GeometryUtils.segmentIntersection(start, end, prevPoint.position, point.position);
				if (intersectPoint != null) {
					// Segments are tested in path order, so the earliest crossing wins; its
					// distance is the segment start plus the span to the intersection point.
					return prevPoint.cumulativeDistance + GeometryUtils.distance(prevPoint.position, intersectPoint);
				}
			}
			prevPoint = point;
		}

		//No intersections found
		return -1;
	}

	/**
	 * One polyline vertex, with the length of the segment ending at it and the running total from
	 * the path start.
	 */
	private class PathPoint {
		PointF position;
		float segmentLength;
		float cumulativeDistance;
	}

	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}
}
