/*
 * Describes a contest round by code, active flag and date limits, and orders rounds by start date
 * ascending, with a missing start date sorting last.
 */
package cz.valnovia.decko.contest;

import java.util.Date;

import java8.util.Objects;

import lombok.Value;

@Value
public class ContestRound implements Comparable<ContestRound> {
    private String code;
    private boolean active;
    private Date dateFrom;
    private Date storyDateTo;
    private Date winningStickersFrom;
    private Date dateTo;

    @Override
    public int compareTo(ContestRound that) {
        // A null argument sorts after this round, and equal start dates, including both null,
        // compare as 0.
        if (that == null) return -1;
        if (Objects.equals(this.dateFrom, that.dateFrom)) {
            return 0;
        } else if (this.dateFrom == null) {
            return 1;
        } else if (that.dateFrom == null) {
            return -1;
        } else {
            return this.dateFrom.compareTo(that.dateFrom);
        }
    }
}
