/*
 * Applies a compareDate(a,b) rule from a crawl record's field rules to the record's real value.
 * Each operand resolves to a Date: "this" parses the real value, "sysDate" takes the current time,
 * either may carry an .add(unit n) offset, and any other text is parsed as a literal date in the
 * record's time zone. When both dates resolve and the first is not strictly before the second, the
 * record's node is set to null. Blank values and non-matching rules go to the visitor; the other
 * paths return without calling it.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据日期比较规则进行检查
 */
public final class DateCompareChecker implements DateCompareRule {

	/**
	 * Spaces are stripped before matching, so the lazy first group ends at the first comma; for
	 * compareDate(sysDate.add(dd-2),2012-02-23 15:22) the groups are sysDate.add(dd-2) and
	 * 2012-02-2315:22.
	 */
	private static final String COMPARE_DATE_PATTERN = "^compareDate\\((.*?),(.*?)\\)$";
	private static final String THIS_KEYWORD = "this";
	private static final String SYS_DATE_KEYWORD = "sysDate";

	public static void main(String[] args) {
		String rule = "compareDate(sysDate.add(dd-2),2012-02-23 15:22)";
		CrawlRecord record = new CrawlRecord();
		record.setFieldRules(rule);
		new DateCompareChecker()
				.handle(record, null, null, (node, path, map) -> { });
	}

	/**
	 * 进行日期比较处理
	 */
	public final void checkCompareDate(final CrawlRecord record,
			final List<List<CrawlRecord>> paramList,
			final Map<String, String> paramDataScope,
			final NodeVisitor<CrawlRecord> visitor) {
		String fieldRules = record.getFieldRules();
		String realValue = record.getRealValue();
		if (realValue == null || "".equals(realValue.trim())) {
			// 当数据为空时，直接跳过
			visitor.visit(record, paramList, paramDataScope);
			return;
		} else {
			// 去除空格
			fieldRules = fieldRules.replaceAll(" ", "");
			// 匹配规则
			Pattern p = Pattern.compile(COMPARE_DATE_PATTERN, Pattern.DOTALL);
			Matcher m = p.matcher(fieldRules);
			// Rules that are not a single whole compareDate call reach the visitor with the record
			// untouched.
			if (!m.find()) {
				visitor.visit(record, paramList, paramDataScope);
				return;
			}
			// An unrecognised zone id yields GMT, as TimeZone.getTimeZone does.
			TimeZone zone = TimeZone.getTimeZone(record.getTimeZoneId());
			Date firstDate = null;
			Date secondDate = null;
			try {
				// 取出参数
				firstDate = parseOperand(zone, m.group(1), realValue);
				secondDate = parseOperand(zone, m.group(2), realValue);
			} catch (ParseException e) {
				ErrorLogger.logError(e);
				return;
			}
			// An operand with an unsupported digit count resolves to null, so no comparison is
			// made and the node is kept.
			if (firstDate != null && secondDate != null) {
				// 日期比较
				Boolean flag = firstDate.before(secondDate);
				if (flag != null && !flag) {
					// 构造为空节点
					record.setNode(null);
				}
			}
			return;
		}
	}

	/**
	 * 参数处理
	 */
	private static final Date parseOperand(TimeZone zone, String opstring, String realValue) throws ParseException {
		String unit = null;
		Integer num = 0;
		int calendarField = Calendar.DATE;
		// Group 3 is the unit and group 4 the signed count; for sysDate.add(dd-2) the unit is dd
		// and num is -2, and since dd matches no branch below the field stays DATE, giving now
		// minus two days.
		String regex = "^(this|sysDate)(\\.add\\((\\w{1,})?([-|+]\\d{1,}|\\d{1,})\\))?$";
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		Matcher m = p.matcher(opstring);
		if (m.find()) {
			opstring = m.group(1);
			unit = m.group(3);
			String factor = m.group(4);
			if (factor != null)
				num = Integer.valueOf(factor);
			// MM and mm differ only by case, so those two are compared case-sensitively, while
			// yyyy and hh accept either case.
			if (unit != null) {
				// 年
				if ("yyyy".equalsIgnoreCase(unit)) {
					calendarField = Calendar.YEAR;
					// 月
				} else if ("MM".equals(unit)) {
					calendarField = Calendar.MONTH;
					// 时
				} else if ("hh".equalsIgnoreCase(unit)) {
					calendarField = Calendar.HOUR;
					// 分
				} else if ("mm".equals(unit)) {
					calendarField = Calendar.MINUTE;
					// 秒
				} else if ("ss".equals(unit)) {
					calendarField = Calendar.SECOND;
				}
			}
		}
		Date calculateDate = null;
		// Text that did not match the operand regex keeps its original form and is parsed as a
		// literal date with no offset applied.
		if (THIS_KEYWORD.equals(opstring)) {
			// 处理日期
			calculateDate = parseDate(zone, realValue);
		} else if (SYS_DATE_KEYWORD.equals(opstring)) {
			// 系统时间
			calculateDate = new Date();
		} else {
			// 处理日期
			return parseDate(zone, opstring);
		}
		if (num == null || calculateDate == null)
			return calculateDate;
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(calculateDate);
		gc.add(calendarField, num);
		return gc.getTime();
	}

	/**
	 * 字符串转换为日期
	 */
	private static final Date parseDate(TimeZone zone, String dateString)
			throws ParseException {
		// Separators are removed so the digit count alone picks the format: 2012-02-23 15:22
		// becomes 201202231522, twelve characters, parsed as yyyyMMddHHmm.
		dateString = dateString.replaceAll(" ", "").replaceAll("-", "").replaceAll("/", "").replaceAll(":", "");
		if (dateString.length() == 8) {
			// 8位日期
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			formatter.setTimeZone(zone);
			return formatter.parse(dateString);
		} else if (dateString.length() == 10) {
			// 10位日期
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
			formatter.setTimeZone(zone);
			return formatter.parse(dateString);
		} else if (dateString.length() == 12) {
			// 12位日期
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
			formatter.setTimeZone(zone);
			return formatter.parse(dateString);
		} else if (dateString.length() == 14) {
			// 14位日期
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			formatter.setTimeZone(zone);
			return formatter.parse(dateString);
		}
		// Any other length gives null rather than an exception.
		return null;
	}

	@Override
	public void handle(Object record,
			List paramList,
			Map paramDataScope,
			NodeVisitor visitor) {
		// Raw-typed entry point; a record that is not a CrawlRecord fails the cast.
		checkCompareDate((CrawlRecord) record, paramList, paramDataScope, visitor);
	}
}
