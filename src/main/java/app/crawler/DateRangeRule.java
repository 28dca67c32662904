/*
 * A rule whose label, index array and disabled flag can be changed after construction. The
 * disabled flag overrides the inherited checks: a disabled rule reports itself unavailable and
 * always expired, whatever the parent would decide.
 */
package app.crawler;

import java.util.Date;

/**
 * DateRangeRule
 * 指定日期的规则
 * 
 */
public class DateRangeRule extends AbstractRule 
							 implements MutableRule {

	private static final long serialVersionUID = -7744598295706617057L;

	private String label;
	
	private int[] indexes;
	
	/**
	 * 禁用标识
	 */
	private boolean disabled;
	
	public DateRangeRule(String label, String pattern) {
		super(label, pattern);
	}

	@Override
	public int[] getIndexes() {
		return indexes;
	}

	@Override
	public void setIndexes(int[] indexes) {
		this.indexes = indexes;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}
	
	@Override
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	@Override
	public boolean isAvailable() {
		// Disabling short-circuits the parent check, so it is only consulted while enabled.
		if (this.disabled) return false;
		return super.isAvailable();
	}

	@Override
	public boolean isExpired(Date date) {
		if (this.disabled) return true;
		return super.isExpired(date);
	}

	/**
	 * 克隆规则，并复制索引数组
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DateRangeRule b = (DateRangeRule) super.clone();
		if (this.indexes != null) {
			// Copies the index array so a clone and its source can change indexes independently.
			b.indexes = (int[]) this.indexes.clone();
		}
		return b;
	}

}
