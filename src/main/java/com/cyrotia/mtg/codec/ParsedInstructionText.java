package com.cyrotia.mtg.codec;

/**
 * Splits a route instruction such as "Head <b>north</b> on <b>X</b>" into instruction word,
 * direction, prepositions, addresses and the styled div note, and rebuilds HTML from them.
 */
public class ParsedInstructionText {
    private static final String TAG = "ParsedInstructionText";
    private static final String  CONTINUE_GOING_FORWARD = "Continue going forward";
    private static final String  DIV_STYLE_FONT_SIZE_0_9EM = "<div style=\"font-size:0.9em\">";
    private static IDaLogger logger = LoggerObtainer.getLogger();
    private static final int B_LENGTH = "<b>".length();
    private static final int NB_LENGTH = "</b>".length();

    private String address1;
    private String address2;
    private String direction;
    private String hrenj;
    private String instruction;
    private String predlog1;
    private String predlog2;

    public ParsedInstructionText() { }
    /**
     * Parse failures are only logged, so the object can be left half filled: fields set before the
     * failing check keep their values and the rest stay null. A text whose instruction word could
     * not be read, such as one without <b>, is kept whole as the instruction.
     */
    public ParsedInstructionText(String text) {
        try {
            parse(text);
        } catch (HtmlInstructionParsingException e) {
            e.printStackTrace();
            logger.e(TAG, "Unexpected instruction parsing problem!", e);
            if (getInstruction() == null) setInstruction(text.trim());
        }
    }

    private void parse(String text) throws HtmlInstructionParsingException {
        //  1) simple instruction case ("Head <b>north</b> on <b>G Shtyle Ave</b> ~<div ..." ...etc)
        //     or
        //  2) simple text - ("Continue onto <b>Henri Barbusse Bul</b> <div....")
        //
        int pos0_b0 = text.indexOf("<b>");
        if (pos0_b0 < 0) {
            throw new HtmlInstructionParsingException(text, "Wrong instruction string format (1): <b> expected!");
        }
        // The instruction is the trimmed text before the first <b>, e.g. "Head". Anything shorter
        // than 4 characters is rejected.
        String instructionWord = text.substring(0, pos0_b0).trim();
        if (instructionWord.length() < 4) {
            throw new HtmlInstructionParsingException(text, "Wrong instruction length: at least 4 expected!");
        }
        setInstruction(instructionWord);


        int pos0_b1 = text.indexOf("</b>");
        if (pos0_b1 < 0) {
            throw new HtmlInstructionParsingException(text, "Wrong instruction string format (1): </b> expected!");
        }
        // A second <b> is required except for "Continue onto" text, which carries only one address.
        int pos1_b0 = text.indexOf("<b>", pos0_b1);
        if (pos1_b0 < 0 && !getInstruction().equals("Continue onto")) {
            throw new HtmlInstructionParsingException(text, "Wrong instruction string format (2): <b> expected!");
        }

        // This needs an exact match after trimming. Any other instruction word takes the
        // direction/preposition/address route.
        if (!getInstruction().equals("Continue onto")) {
            //  simple instruction like this
            // "Head <b>north</b> on <b>G Shtyle Ave</b> ~<div ..." ...etc)
            setDirection(text.substring(pos0_b0+B_LENGTH, pos0_b1).trim());
            if (pos1_b0 > 0) {
                // predlog1 is the trimmed text between the first </b> and the second <b>, e.g.
                // "on".
                setPredlog1(text.substring(pos0_b1+NB_LENGTH, pos1_b0).trim());

                // Later tags are optional: when they are missing, address1, predlog2 or address2
                // just stay null. Unlike direction, addresses are not trimmed.
                int pos1_b1 = text.indexOf("</b>", pos1_b0 + B_LENGTH);
                if (pos1_b1 > 0) {
                    setAddress1(text.substring(pos1_b0 + B_LENGTH, pos1_b1));
                    int pos2_b0 = text.indexOf("<b>", pos1_b1);
                    if (pos2_b0 > 0) {
                        setPredlog2(text.substring(pos1_b1 + NB_LENGTH, pos2_b0).trim());
                        int pos2_b1 = text.indexOf("</b>", pos2_b0);
                        if (pos2_b1 > 0) {
                            setAddress2(text.substring(pos2_b0 + B_LENGTH, pos2_b1));
                        } else {
                            logger.e(TAG, "wrong structure of the text: no closing </b> for the address2");
                        }
                    }
                }
            }
        } else {
            //  simple text
            setAddress1(text.substring(pos0_b0+B_LENGTH, pos0_b1).trim());
        }


        //  recognizing the addition (if any)
        int pos5 = text.indexOf(DIV_STYLE_FONT_SIZE_0_9EM);
        // The note runs from the first styled div to the first </div> anywhere in the text. If a
        // </div> comes before that div, substring throws StringIndexOutOfBoundsException, which
        // the constructor does not catch.
        int pos7 = text.indexOf("</div>");
        if (pos5 >= 0 && pos7 > 0) {
            setHrenj(text.substring(pos5+DIV_STYLE_FONT_SIZE_0_9EM.length(), pos7).trim());
        }



    }





    /**********************************************************
     *                     Getters & Setters
     *********************************************************/
    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getDirection() {
        return direction;
    }

    public String getHrenj() {
        return hrenj;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getPredlog1() {
        return predlog1;
    }

    public String getPredlog2() {
        return predlog2;
    }

    //  "Head <b>north</b> on <b>G Shtyle Ave</b> ~<div ..." ...etc)
    public boolean isWithWorldSides() {
        boolean flag = false;
        if (getDirection() != null) {
            //  direction is one of north, south, west, east
            if (getInstruction().equals("Head") && getDirection().matches("(east|south|north|west).*")) {
                flag = true;
            }
        }
        return flag;
    }

    //  1) simple instruction case ("Head <b>north</b> on <b>G Shtyle Ave</b> ~<div ..." ...etc)
    //     or
    //  2) simple text - ("Continue onto <b>Henri Barbusse Bul</b> <div....")
    //
    public String makeText() {
        // Rebuilds HTML from the parts. Prepositions get one space on each side and the final trim
        // drops a trailing one. Text outside the tags, such as "~", is not kept. The div is
        // appended straight after the last </b>. Example: "Head <b>north</b> on <b>Main St</b>"
        // comes back unchanged.
        StringBuilder sb = new StringBuilder();
        sb.append(getInstruction()).append(" ");
        if (getInstruction().equals("Continue onto")) {  //  2) simple text
            sb.append("<b>").append(getAddress1()).append("</b>");
            if (getHrenj() != null) {
                sb.append(DIV_STYLE_FONT_SIZE_0_9EM).append(getHrenj()).append("</div>");
            }
        } else { // 1) simple instruction case
            if (getDirection() != null) sb.append("<b>").append(getDirection()).append("</b>");
            if (getPredlog1() != null) sb.append(" ").append(getPredlog1()).append(" ");
            if (getAddress1() != null) sb.append("<b>").append(getAddress1()).append("</b>");
            if (getPredlog2() != null) sb.append(" ").append(getPredlog2()).append(" ");
            if (getAddress2() != null) sb.append("<b>").append(getAddress2()).append("</b>");
            if (getHrenj() != null) {
                sb.append(DIV_STYLE_FONT_SIZE_0_9EM).append(getHrenj()).append("</div>");
            }
        }
        return sb.toString().trim();
    }

    public String makeTextNoAddresses() {
        // Any instruction starting with "Continue", not only "Continue onto", becomes the fixed
        // phrase with no address. Without a direction the instruction stands alone.
        if (getInstruction().startsWith("Continue")) {
            return CONTINUE_GOING_FORWARD;
        }
        if (getDirection() == null) {
            return getInstruction();
        }
        return getInstruction() + " <b>" + getDirection() + "</b>";
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setHrenj(String hrenj) {
        this.hrenj = hrenj;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setPredlog1(String predlog1) {
        this.predlog1 = predlog1;
    }

    public void setPredlog2(String predlog2) {
        this.predlog2 = predlog2;
    }
}
