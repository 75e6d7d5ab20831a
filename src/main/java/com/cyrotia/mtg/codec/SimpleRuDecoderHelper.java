/*
 * Turns a navigator instruction into a Russian phrase: decode takes a verb from
 * spellInstructionCode, adds a word from spellDirectionCode when the direction code is non-zero,
 * then appends what makeDirectionPhrase returns. spellInstructionCode draws a random number on
 * each call, so the same input can produce different wording. An unknown instruction code makes it
 * throw IllegalArgumentException, which decode catches and turns into an empty result.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

public class SimpleRuDecoderHelper implements IDecoderHelperForLanguage {
    private static final String TAG = "SimpleRuDecoderHelper";
    public IDecoderHelperForLanguage compoundRuDecoderHelper = new RuDecoderHelper();
    public static IDaLogger logger = LoggerObtainer.getLogger();
    public static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();


    /**
     * метод принимает на вход набор данных от навигатора и возвращает готовую строку
     * для отображения
     * @param instr обьект с основными параметрами для расшифровки golosovogo навигатора
     */
    @Override
    public String decode (HtmlInstructions instr) {
        // Stays empty when spellInstructionCode throws, so an unknown instruction yields ""
        // instead of an exception.
        String rv = "";
        // Read outside the try block, so a null instr throws NullPointerException out of decode.
        int mainCode = instr.getInstructionCode();
        try {
            StringBuilder mainDirectionBf = new StringBuilder();
            String mainDirection  = spellInstructionCode(mainCode);
            mainDirectionBf.append(mainDirection).append(" ");

            //направление
            int directionCode = instr.getDirectionCode();

            if (directionCode != 0) {
                mainDirectionBf.append(spellDirectionCode(directionCode));
            }

            mainDirectionBf.append(makeDirectionPhrase(instr.getPrepositionConstructionCode(),
                    instr.getAddress1(), instr.getAddress2(), mainCode, true));

            // Runs of spaces collapse to one and the ends are trimmed: code 1 with direction 0
            // builds, for example, "Следуйте " and ends as "Следуйте"; code 2 with direction 48
            // ends as "Поверните налево" or "Сверните налево".
            rv = mainDirectionBf.toString();
            // remove duplicates spaces
            rv = rv.replaceAll("  +", " ").trim();
    }
        catch (IllegalArgumentException e) {
            logger.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }

        return rv;
    }


    /**
     * Только выводит параметры в лог и возвращает пустую строку
     *
     * @param value           int код адреса
     * @param address1        первая часть конструкции
     * @param address2        вторая часть конструкции
     * @param mainCode        основная инструкция
     * @param skipPreposition не используется
     * @return пустая строка
     */
    @Override
    public String makeDirectionPhrase(int value, String address1, String address2, int mainCode,
                                      boolean skipPreposition) {
        // Only logs its inputs; it always returns "", so decode's text is just the verb and the
        // direction word.
        logger.d(TAG, "\n --------");
        logger.d(TAG, "makeDirectionPhraseFor: value=" + value + " address1=[" + address1 +
                "] address2=[" + address2 + "] instructionCode=" + mainCode);

        return "";
    }

    @Override
    public String spellDirectionCode(int directionCode) {
        // Codes 1 to 6, 8 and 12 all give "прямо", 32 gives "направо" and 48 gives "налево"; any
        // other value, such as 16, is logged and yields "".
        switch (directionCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 12:
                return "прямо";
            case 32:
                return "направо";
            case 48:
                return "налево";
            default:
                logger.e(TAG, "spellDirectionCode: unexpected direction code: " + directionCode);
        }

        return "";
    }

    /**
     * return phrase for instruction code
     */
    @Override
    public String spellInstructionCode(int mainCode) {
        String rv;
        //ecode до 4 тысяч
        int ecode = (int) (Math.random() * 4000);
        switch (mainCode) {
            case 1:
                if (ecode < 1000) {
                    rv = "Следуйте";
                }
                else if (ecode < 2000) {
                    rv = "Двигайтесь";
                }
                else if (ecode < 3000) {
                    rv = "Идите";
                }
                else {
                    rv = "Направляйтесь";
                }
                break;
            // Codes 2 and 3 make the same choice with even odds: ecode below 2000 gives
            // "Поверните", otherwise "Сверните".
            case 2: {
                if (ecode < 2000) {
                    rv = "Поверните";
                }
                else {
                    rv = "Сверните";
                }
                break;
            }
            case 3:
                if (ecode < 2000) {
                    rv = "Поверните";
                }
                else {
                    rv = "Сверните";
                }
                break;
            case 4: {
                //вариации: "плавно поверните", "плавно сверните",
                // "плавно поворачивайте" и "плавно сворачивайте"
                StringBuilder sb = new StringBuilder();
                sb.append("Плавно ");
                if (ecode < 1000) {
                    sb.append("поверните");
                }
                else if (ecode < 2000) {
                    sb.append("сверните");
                }
                else if (ecode < 3000) {
                    sb.append("поворачивайте");
                } else {
                    sb.append("сворачивайте");
                }
                rv = sb.toString();
                break;
            }
            case 5: {
                //вариации: "продолжайте движение дальше", "двигайтесь дальше",
                //"идите дальше"
                StringBuilder sb = new StringBuilder();
                // This band covers 0 to 1999, so "Продолжайте движение" comes up half the time and
                // the other two a quarter each; " дальше" follows all three.
                if (ecode < 2000) {
                    sb.append("Продолжайте движение");
                }
                else if (ecode < 3000) {
                    sb.append("Двигайтесь");
                } else {
                    sb.append("Идите");
                }
                sb.append(" дальше");
                rv = sb.toString();
                break;
            }
            default:
                String msg = "spellInstructionCode: unexpected main code: " + mainCode;
                logger.e(TAG, msg);
                // The message is logged here and logged again by decode when it catches this
                // exception.
                throw new IllegalArgumentException(msg);
        }

        return rv;
    }
}
