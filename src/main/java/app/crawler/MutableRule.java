package app.crawler;

/**
 * MutableRule
 * 可变规则
 * 
 */
public interface MutableRule extends Rule {
	
	/**
	 * 设置规则名称
	 * @param label 规则名称
	 */
	public void setLabel(String label);
	
	/**
	 * 设置索引
	 * @param indexes 索引
	 */
	public void setIndexes(int[] indexes);
	
	/**
	 * 设置禁用标识
	 * @param disabled 禁用标识
	 */
	public void setDisabled(boolean disabled);

}
