// Stage 2: the bandit chief (commander of team 1) has fled to a fort beyond the river. Win by
// defeating him; lose when your commander falls.

function GetObjectives() {
    return [0, 1];
}

function OnGameStart() {
    Stage.SyncSetGoldForTeam(0, 400);
    Stage.SyncSetGoldForTeam(1, 300);
    Stage.AsyncMessage(1, 0);
    Stage.AsyncMessage(0, 1);
}

function CheckStage() {
    if (Stage.CheckGameOver()) {
        return;
    }
    if (Stage.GetCommander(0) == null) {
        Stage.SyncGameOver(Stage.GetAlliance(1));
    } else if (Stage.GetCommander(1) == null) {
        Stage.SyncGameOver(Stage.GetAlliance(0));
    }
}

function OnUnitDestroyed(unit) {
    CheckStage();
}

function OnTeamDestroyed(team) {
    CheckStage();
}
