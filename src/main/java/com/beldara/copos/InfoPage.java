/*
 * Builds a page head with a UTF-8 charset meta, Bootstrap's style sheet and then the site's own.
 * Because the site's sheet comes later, its rules win over Bootstrap's where both set the same
 * property with equal specificity.
 */
package com.beldara.copos;

import org.ralledor.html.enums.character_set;
import org.ralledor.html.enums.link_rel;
import org.ralledor.html.ext.BasicPage;
import org.ralledor.html.tags.link;
import org.ralledor.html.tags.meta;

/**
 * A bare full-screen display page, such as the leaderboard on a screen: Bootstrap's style sheet and the
 * site's, no navigation bar and no session.
 */
public class InfoPage extends BasicPage
{
  public InfoPage()
  {
    head().addInner(new meta().charset(character_set.UTF_8));
    head().addInner(new link().rel(link_rel.stylesheet).href("https://maxcdn.bootstrapcdn.com/bootstrap/4.4.1/css/bootstrap.min.css"));
    head().addInner(new link().rel(link_rel.stylesheet).href("/resources/html/css/style.css"));
  }
}
