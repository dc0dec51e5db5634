/*
 * Request with no fields: sending this type is the whole message.
 */
package com.beldara.lgs.commands;

public class GetRandomWinnerRankingsRequest {
}
