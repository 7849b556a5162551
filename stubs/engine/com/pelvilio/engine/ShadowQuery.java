/*
 * Stand-in for the native methods of com.pelvilio.tdb.Query in the missing "tdb" library: the
 * week's services from a source stop toward a destination, by time at the source. A realtime
 * delay goes to today's service of its line-dir that starts at the delay's start time; each stop
 * gets the offset of the last delay offset at or before its time of day.
 */
package com.pelvilio.engine;

import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.LineDir;
import com.pelvilio.tdb.Query;
import com.pelvilio.tdb.QueryNode;
import com.pelvilio.tdb.RealTimeDelay;
import com.pelvilio.tdb.RealTimeDelayOffset;
import com.pelvilio.tdb.Time;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(Query.class)
public class ShadowQuery {
	private static long nextImp = 1;
	private final List<QueryNode> nodes = new ArrayList<>();

	private static ShadowQueryNode of(QueryNode node) {
		return Shadow.extract(node);
	}

	/**
	 * The services of each line-dir that calls at src before its last stop and not after dst;
	 * those that don't call at dst only when all is set.
	 */
	void build(ShadowDatabase database, Network.Stop src, Network.Stop dst, boolean all) {
		for (int lineDir = 0; lineDir < 2 * database.db.lines.size(); lineDir++) {
			Network.LineDir ld = database.lineDir(lineDir);
			List<Network.Stop> stops = ld.stops();
			int i = stops.indexOf(src), j = stops.indexOf(dst);
			if (i < 0 || i == stops.size() - 1 || j >= 0 && j <= i || j < 0 && !all)
				continue;
			for (int day = 0; day < 7; day++)
				for (Network.Service service : database.db.services(Collections.singletonList(ld), src)) {
					QueryNode node = new QueryNode();
					node.imp = nextImp++;
					of(node).set(database, service, day, lineDir, i, j);
					nodes.add(node);
				}
		}
		nodes.sort((a, b) -> Integer.compare(of(a).srcTime(), of(b).srcTime()));
	}

	@Implementation
	protected int getSize() {
		return nodes.size();
	}

	@Implementation
	protected QueryNode getNode(int index) {
		return nodes.get(index);
	}

	@Implementation
	protected int indexForNode(QueryNode node) {
		for (int i = 0; i < nodes.size(); i++)
			if (nodes.get(i).imp == node.imp)
				return i;
		return 0;
	}

	/** The first service at or after the time, or the last at or before it; wrapping round the week. */
	@Implementation
	protected int indexForTime(int time, boolean forward) {
		if (forward) {
			for (int i = 0; i < nodes.size(); i++)
				if (of(nodes.get(i)).srcTime() >= time)
					return i;
			return 0;
		}
		for (int i = nodes.size() - 1; i >= 0; i--)
			if (of(nodes.get(i)).srcTime() <= time)
				return i;
		return nodes.size() - 1;
	}

	@Implementation
	protected int[] applyDelaysInternal(Database db, RealTimeDelay[] delays) {
		for (QueryNode node : nodes)
			of(node).delays = null;
		int today = Time.now() / Time.MinsPerDay;
		int[] indices = new int[delays.length];
		Arrays.fill(indices, -1);
		for (int k = 0; k < delays.length; k++)
			for (int n = 0; n < nodes.size(); n++) {
				ShadowQueryNode node = of(nodes.get(n));
				if (node.day != today || node.lineDir != delays[k].getLineDir()
						|| node.service.start != delays[k].getStartTime())
					continue;
				indices[k] = n;
				node.delays = new int[node.stopCount()];
				for (int i = 0; i < node.delays.length; i++) {
					node.delays[i] = RealTimeDelay.DelayUnknown;
					for (RealTimeDelayOffset offset : delays[k].getOffsets())
						if (offset.getTime() <= node.service.timeAt(i))
							node.delays[i] = offset.getOffset();
				}
				break;
			}
		return indices;
	}
}
