package jp.co.norrevia.jibunmain.model;

/**
 * The debit card pushed to Google Pay in this session: its issuer id and token id.
 */
public class CardStore {
    /**
     * null until a card is held.
     */
    private Card currentCard;

    public Card getCurrentCard() {
        return currentCard;
    }

    public static class Card {
        private final String issuerId;
        private final String tokenId;

        /**
         * Both ids are final, so another card needs a new Card.
         */
        public Card(String issuerId, String tokenId) {
            this.issuerId = issuerId;
            this.tokenId = tokenId;
        }

        public String getIssuerId() {
            return issuerId;
        }

        public String getTokenId() {
            return tokenId;
        }
    }
}
