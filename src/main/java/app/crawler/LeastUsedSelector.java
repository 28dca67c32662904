/*
 * Picks the entry whose stored counter is lowest and then raises that counter by one, so repeated
 * calls spread selections across the entries.
 */
package app.crawler;

import java.util.List;

/**
 * {@link SiteListTransformer} impl
 */
public class LeastUsedSelector implements SiteListTransformer {
	
	private LbssStore counter;
	
	public LeastUsedSelector(LbssStore counter) {
		this.counter = counter;
	}

	@Override
	public CounterEntry select(List<CounterEntry> orderedList) {
		// The list must be non-empty, because get(0) throws on an empty list. The strict ">" keeps
		// the earliest entry on ties: counts 3, 1, 1 pick the second entry and store 2 for it.
		CounterEntry leastUsed = orderedList.get(0);
	    long count = counter.getLbss(leastUsed.getKey());
	    
	    int len = orderedList.size();
		for(int i = 1; i < len; i++) {
			long c = counter.getLbss(orderedList.get(i).getKey());
			if (count > c) {
				leastUsed = orderedList.get(i);
				count = c;
			}
		}
		
		// increase counter
		counter.setLbss(leastUsed.getKey(), count + 1);
		
		return leastUsed;
	}
}
