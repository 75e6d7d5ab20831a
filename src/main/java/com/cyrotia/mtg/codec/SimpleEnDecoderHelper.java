package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/**
 *   Language dependent - English specific part of the instruction codec
 */
public class SimpleEnDecoderHelper implements IDecoderHelperForLanguage {
    private static final String TAG = "SimpleEnDecoderHelper";

    public static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
    public static IDaLogger logger = LoggerObtainer.getLogger();

    public IDecoderHelperForLanguage compoundEnDecoderHelper = new EnDecoderHelper();
    public SimpleEnDecoderHelper() {
    }


    /**
     * Convert instruction into simple text English
     * ----------------------------------------------------
     *
     * @param ins   hTML instruction in compact form
     * @return English
     */
    @Override
    public String decode(HtmlInstructions ins) {
        logger.d(TAG, "decode - instr=" + ins);

        int instructionCode = ins.getInstructionCode();

        try {
            int sub = ins.getDirectionCode();
            String appendage = "";

            // Example: code 5 with subCode 0 gives "Continue " plus " go forward", and collapsing
            // then trimming yields "Continue go forward". Code 2 with subCode 32 gives "Turn
            // right".
            if ((instructionCode == 1) && (HtmlInstructionsCodecHelper.isSideOfTheWorld(sub))) {   //  heading to a side of the world is spelled as code 5
                appendage += spellInstructionCode(5) + " ";
            } else {
                appendage += spellInstructionCode(instructionCode) + " ";
            }
            if (sub != 0) {
                appendage += spellDirectionCode(sub);
            }

            // Gets the original instructionCode, so a code 1 respelled as "Continue" does not get
            // "go forward".
            appendage += makeDirectionPhrase(ins.getPrepositionConstructionCode(), ins.getAddress1(), ins.getAddress2(), instructionCode, true);

            return appendage.replaceAll("  +", " ").trim();  //  remove double white spaces eliminating empty and trailing spaces

        } catch (IllegalArgumentException e) {
            logger.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param value  preposition construction code
     * @param address1 first address
     * @param address2 second address
     * @param instructionCode is main code
     * @param withSpace true if prepend with " "
     * @return "go forward" for code 5, otherwise an empty string
     */
    @Override
    public String makeDirectionPhrase(int value, String address1, String address2, int instructionCode, boolean withSpace) {
        logger.d(TAG, "\n --------");
        logger.d(TAG, "makeDirectionPhraseFor: prepositionConstructionCode=" + value + " address1=[" + address1 + "] address2=[" + address2 + "] instructionCode=" + instructionCode);

        String description = "";

        // The switch is on instructionCode, not on the preposition code; addresses and value are
        // only logged.
        switch (instructionCode) {
            case 5: description = "go forward"; break;
        }

        if (!description.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(withSpace ? " " : "").append(description);
            description = sb.toString();
        }

        return description;
    }


    /**
     * Convert codes into words
     *
     * @param directionCode  code, 1-6, 8, 12, 32, 48
     * @return "right" etc
     */
    @Override
    public String spellDirectionCode(int directionCode) {

        // All compass codes collapse to "go ahead"; unknown codes are logged and give "".
        switch(directionCode) {
            case 32:         return "right";
            case 48:         return "left";
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 12:
                return "go ahead";
            default:
                logger.e(TAG, "spellDirectionCode: unexpected sub code: " + directionCode);
        }

        return "";
    }


    /**
     * Convert codes into English text
     *
     * @param instructionCode  - code, from 1 to 5
     * @return english word, or throws exception
     */
    @Override
    public String spellInstructionCode(int instructionCode) {

        // There is no random choice here, so the English output is the same for the same codes.
        switch (instructionCode) {
            case 1:  return "Head";
            case 2:  return "Turn";
            case 3:  return "Sharp";
            case 4:  return "Slight";
            case 5:  return "Continue";

            default:
                String msg = "spellInstructionCode: unexpected main code: " + instructionCode;
                logger.e(TAG, msg);
                throw new IllegalArgumentException(msg);
        }

    }

}
