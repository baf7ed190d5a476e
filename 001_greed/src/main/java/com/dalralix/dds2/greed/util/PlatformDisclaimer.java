package com.dalralix.dds2.greed.util;

/**
 * One disclaimer text of the trading server in one language: its ids, HTML text, revision and the
 * user's answer (accepted flag, or an explicit yes/no answer with company and position).
 */
public class PlatformDisclaimer {

    /** Languages a disclaimer text is requested in. */
    public enum LANGUAGE_CODE {
        DEFAULT("en"), RUSSIAN("ru"), JAPANESE("ja"), LATVIAN("lv");

        private final String code;

        LANGUAGE_CODE(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private final Long id;
    private final Long typeId;
    private final String text;
    private final String revision;
    private final String details;
    private volatile boolean accepted;
    private volatile Integer answer;
    private String company;
    private String position;

    public PlatformDisclaimer(Long id, Long typeId, String text, String revision, String details, boolean accepted) {
        this.id = id;
        this.typeId = typeId;
        this.text = text;
        this.revision = revision;
        this.details = details;
        this.accepted = accepted;
    }

    public Long getId() {
        return id;
    }

    public Long getTypeId() {
        return typeId;
    }

    public String getText() {
        return text;
    }

    public String getRevision() {
        return revision;
    }

    /** JSON with further texts of the disclaimer, or null. */
    public String getDetails() {
        return details;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /** The explicit answer to a yes/no disclaimer, or null when only the accepted flag counts. */
    public Integer getAnswer() {
        return answer;
    }

    public void setAnswer(Integer answer) {
        this.answer = answer;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }
}
